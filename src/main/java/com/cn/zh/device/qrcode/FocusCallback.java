/*
 * Autofocus callback that posts AutoFocusRunnable on the capture screen's handler one second
 * later, whether or not focus succeeded, which keeps a focus loop going.
 */
package com.cn.zh.device.qrcode;

import android.hardware.Camera;

class FocusCallback implements Camera.AutoFocusCallback {
    final CaptureActivity activity;

    FocusCallback(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        activity.handler.postDelayed(activity.autoFocusRunnable, 1000);
    }
}
