/*
 * Surface view that shows the camera preview and drives it from surface callbacks. The constructor
 * registers the view as its own holder callback. surfaceCreated attaches the display, and each
 * surfaceChanged restarts the preview in portrait with the decode frame callback and an autofocus
 * pass. The camera and both callbacks are fixed at construction, so a new camera needs a new view,
 * which is what CaptureActivity.onResume creates.
 */
package com.cn.zh.device.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
        super(context);

        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Attaches the surface only when a camera was supplied; a failed attach is only logged, and
     * starting the preview is left to surfaceChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            Log.d("DBG", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Runs on creation and on every size or format change. The preview is stopped first, ignoring
     * any failure in case it never started, so display, orientation and callbacks can be set
     * again. The 90 degree turn matches the portrait lock of the capture screen, and any failure
     * while restarting is only logged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            try {
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(this.holder);
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                Log.d("DBG", "Error starting camera preview: " + e.getMessage());
            }
        }
    }
}
