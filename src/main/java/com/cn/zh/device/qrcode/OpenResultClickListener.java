/*
 * Click handler for the result screen's open button. It keeps the decoded text given at
 * construction and passes it to CaptureResultActivity.openUri on each click.
 */
package com.cn.zh.device.qrcode;

import android.view.View;

class OpenResultClickListener implements View.OnClickListener {
    final CaptureResultActivity activity;
    final String resultText;

    OpenResultClickListener(CaptureResultActivity activity, String resultText) {
        this.activity = activity;
        this.resultText = resultText;
    }

    @Override
    public void onClick(View v) {
        activity.openUri(resultText);
    }
}
