/*
 * Click handler for the result screen's back button. It finishes that activity, which returns to
 * the screen beneath it in the back stack.
 */
package com.cn.zh.device.qrcode;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final CaptureResultActivity activity;

    BackClickListener(CaptureResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
