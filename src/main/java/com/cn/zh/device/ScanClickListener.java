/*
 * Guards the scan button: on click it asks CameraManager.checkCameraPermission and starts
 * CaptureActivity only when that returns true.
 */
package com.cn.zh.device;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cn.zh.device.qrcode.CameraManager;
import com.cn.zh.device.qrcode.CaptureActivity;

/**
 * Opens the scan screen only when the camera permission is granted.
 */
class ScanClickListener implements View.OnClickListener {
    final Activity activity;

    ScanClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A false result leaves the launcher as it is; no retry or later start is scheduled here.
        if (CameraManager.checkCameraPermission(activity)) {
            activity.startActivity(new Intent(activity, CaptureActivity.class));
        }
    }
}
