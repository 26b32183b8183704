/*
 * Owns the one Camera used for scanning. openDriver opens the camera on first use and applies the
 * configuration manager's parameters. If the device rejects them, it restores the saved settings
 * and retries in safe mode; closeDriver releases the camera. The camera field is shared by the two
 * synchronized methods, so an open and a close never interleave. getCamera returns null until an
 * open succeeds and again after a close. getCameraResolution reads from the configuration manager,
 * which openDriver initialises once.
 */
package com.cn.zh.device.qrcode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import com.cn.zh.device.log.Logger;

import java.io.IOException;

public final class CameraManager {
    private static final String tag = CameraManager.class.getSimpleName();

    private final CameraConfigurationManager configManager;
    private Camera camera;
    /**
     * Set on the first open that gets a camera, so initFromCameraParameters runs once per manager
     * even if the camera is closed and reopened.
     */
    private boolean initialized;

    public CameraManager(Context context) {
        this.configManager = new CameraConfigurationManager(context);
    }

    /**
     * Checks the CAMERA permission for the context's own package; when it is denied it logs and
     * returns false, otherwise it returns true.
     */
    public static boolean checkCameraPermission(Context target) {
        if (target.getPackageManager().checkPermission("android.permission.CAMERA", target.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            Logger.error("CAMERA permissions must be enabled in AndroidManifest.xml.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reuses an open camera or opens the default one. Any failure to open is logged and the method
     * returns without configuring anything, leaving getCamera null instead of throwing.
     */
    public synchronized void openDriver() {
        Camera theCamera;
        try {
            theCamera = camera;
            if (theCamera == null) {
                theCamera = Camera.open();
                if (theCamera == null) {
                    // Camera.open returns null when the device has no back-facing camera; throwing
                    // here sends that case into the same log-and-return path as a failed open.
                    throw new IOException();
                } else {
                    camera = theCamera;
                }
            }
        } catch (Exception e) {
            Logger.errorWithStack("theCamera is null:" + e.getLocalizedMessage(), e);
            return;
        }
        if (!initialized) {
            initialized = true;
            configManager.initFromCameraParameters(theCamera);
        }

        // The current parameters are flattened to a string before any change, so they can be
        // restored if the desired configuration is rejected.
        Camera.Parameters parameters = theCamera.getParameters();
        String parametersFlattened = (parameters == null ? null : parameters.flatten());
        try {
            // false asks for the full configuration. On a RuntimeException the saved parameters
            // are reapplied and the configuration is retried with true, and a second rejection is
            // only logged.
            configManager.setDesiredCameraParameters(theCamera, false);
        } catch (RuntimeException re) {
            Log.w(tag, "Camera rejected parameters. Setting only minimal safe-mode parameters");
            Log.i(tag, "Resetting to saved camera params: " + parametersFlattened);
            if (parametersFlattened != null) {
                parameters = theCamera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    theCamera.setParameters(parameters);
                    configManager.setDesiredCameraParameters(theCamera, true);
                } catch (RuntimeException ignored) {
                    Logger.warn("Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Releases the camera and clears the field, so a later openDriver opens a fresh one; with no
     * camera open this does nothing.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public Point getCameraResolution() {
        return configManager.getCameraResolution();
    }
}
