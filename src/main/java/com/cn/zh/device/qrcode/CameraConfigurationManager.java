/*
 * Works out a preview size for a Camera and then writes it into the camera's parameters.
 * initFromCameraParameters must run first, because setDesiredCameraParameters reads
 * cameraResolution and would throw NullPointerException on the null Point. The chosen size lives
 * in the cameraResolution field and is read back through getCameraResolution.
 */
package com.cn.zh.device.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses the preview size from the sizes the camera supports and applies it, so that
 * getCameraResolution is the landscape size the preview frames arrive in.
 */
final class CameraConfigurationManager {
    private final Context context;
    /**
     * Null until initFromCameraParameters runs; x holds the preview width and y the height.
     */
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Takes the largest supported preview size that fits the screen turned to landscape, as the
     * camera sees it, or the smallest one when none fits. For example, on a 720x1280 screen
     * 1920x1080, 1280x720 and 640x480 give 1280x720.
     */
    void initFromCameraParameters(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

        // Sorting a new list leaves the list that the parameters returned in its own order.
        List<Camera.Size> sizes = new ArrayList<Camera.Size>(camera.getParameters().getSupportedPreviewSizes());
        // The loop below takes the first fitting size in this order; best starts as the last entry
        // and is kept when nothing fits.
        Collections.sort(sizes, new CameraSizeComparator(this));
        Camera.Size best = sizes.get(sizes.size() - 1);
        for (Camera.Size size : sizes) {
            // Width is checked against the screen's long side and height against the short side,
            // because preview sizes are landscape. On a 720x1280 screen, 1280x720 fits and
            // 1920x1080 does not.
            if (size.width <= longSide && size.height <= shortSide) {
                best = size;
                break;
            }
        }
        cameraResolution = new Point(best.width, best.height);
    }

    /**
     * Sets the chosen preview size, and autofocus where the camera has it unless in safe mode.
     */
    void setDesiredCameraParameters(Camera camera, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();
        // Safe mode never changes the focus mode, and otherwise it changes only when the camera
        // lists FOCUS_MODE_AUTO, so any other mode is kept.
        if (!safeMode && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        // Changes to the local Parameters object reach the camera only through setParameters.
        camera.setParameters(parameters);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }
}
