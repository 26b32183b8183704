/*
 * FocusCallback posts this runnable after each focus pass. It asks the capture screen's camera to
 * autofocus again only while previewing is true, so the loop ends once preview stops.
 */
package com.cn.zh.device.qrcode;

class AutoFocusRunnable implements Runnable {
    final CaptureActivity activity;

    AutoFocusRunnable(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.previewing) {
            activity.camera.autoFocus(activity.autoFocusCallback);
        }
    }
}
