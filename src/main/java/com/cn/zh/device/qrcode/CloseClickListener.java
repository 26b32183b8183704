/*
 * Click handler for the capture screen's restart button; it finishes the capture activity, which
 * closes the scanner.
 */
package com.cn.zh.device.qrcode;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final CaptureActivity activity;

    CloseClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
