/*
 * Preview frame handler that rotates each camera frame to portrait and decodes a code inside the
 * crop rectangle with ZBar. On the first hit it stops the preview and opens CaptureResultActivity.
 * It reads and writes CaptureActivity's previewing, camera and cropRect fields, and fills the
 * static scanBitmap with the frame, encoded to JPEG and decoded back to a bitmap. Frames with no
 * result are dropped, so scanning goes on until a hit or until stopCamera removes the callback.
 */
package com.cn.zh.device.qrcode;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;

import com.cn.zh.device.log.Logger;
import com.dtr.zbar.build.ZBarDecoder;

import java.io.ByteArrayOutputStream;

class DecodePreviewCallback implements Camera.PreviewCallback {
    final CaptureActivity activity;

    DecodePreviewCallback(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Size and format are read from the camera for each frame. The rotation below uses NV21
        // layout: 640x480 gives 307200 brightness bytes plus 153600 colour bytes, 460800 in all.
        Camera.Size cameraResolution = camera.getParameters().getPreviewSize();
        int format = camera.getParameters().getPreviewFormat();
        Logger.debug("capture format:" + format);
        // Rotates the width*height brightness bytes 90 degrees clockwise. In a 4x2 frame, source
        // pixel (0,0) lands at index 1, the end of the first row of the 2-wide result.
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < cameraResolution.height; y++) {
            for (int x = 0; x < cameraResolution.width; x++)
                rotatedData[x * cameraResolution.height + cameraResolution.height - y - 1] = data[x + y * cameraResolution.width];
        }
        // The NV21 colour pairs that follow, one per 2x2 pixels, turn the same way.
        int frameSize = cameraResolution.width * cameraResolution.height;
        for (int y = 0; y < cameraResolution.height / 2; y++) {
            for (int x = 0; x < cameraResolution.width; x += 2) {
                // For a 4x2 frame, frameSize is 8 and the single colour row goes to index 8 for x
                // 0 and index 10 for x 2, so each pair's two bytes stay together.
                int to = frameSize + x / 2 * cameraResolution.height + cameraResolution.height - 2 * y - 2;
                rotatedData[to] = data[frameSize + x + y * cameraResolution.width];
                rotatedData[to + 1] = data[frameSize + x + 1 + y * cameraResolution.width];
            }
        }

        // Swaps the size so it describes the rotated frame, so 1920x1080 becomes 1080x1920, which
        // matches the axes calculateCropRect uses.
        int tmp = cameraResolution.width;
        cameraResolution.width = cameraResolution.height;
        cameraResolution.height = tmp;

        // Recomputed each frame so the crop follows the current layout; it must run before
        // cropRect is read below.
        activity.calculateCropRect();

        // A new decoder is built for each frame. decodeCrop searches only the crop area, and an
        // empty or null result means this frame held no code.
        ZBarDecoder zBarDecoder = new ZBarDecoder();
        String result = zBarDecoder.decodeCrop(rotatedData, cameraResolution.width, cameraResolution.height, activity.cropRect.left, activity.cropRect.top, activity.cropRect.width(), activity.cropRect.height());
        if (!TextUtils.isEmpty(result)) {
            // Only a frame that still finds previewing true launches a result. Clearing it also
            // stops AutoFocusRunnable from refocusing.
            if (activity.previewing) {
                activity.camera.stopPreview();
                activity.previewing = false;
                Bundle bundle = new Bundle();
                // The crop's width and height size the image on the result screen.
                bundle.putInt("width", activity.cropRect.width());
                bundle.putInt("height", activity.cropRect.height());

                try {
                    // The whole rotated frame is encoded at full quality, not just the crop. On
                    // failure, including OutOfMemoryError, the result screen still opens and
                    // scanBitmap stays null, so no earlier scan's image is shown.
                    CaptureActivity.scanBitmap = null;
                    YuvImage image = new YuvImage(rotatedData, format, cameraResolution.width, cameraResolution.height, null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, cameraResolution.width, cameraResolution.height), 100, stream);
                    byte[] imageBytes = stream.toByteArray();

                    CaptureActivity.scanBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                } catch (Exception e) {
                    Logger.errorWithStack("decodeByteArray", e);
                } catch (OutOfMemoryError e) {
                    Logger.errorWithStack("decodeByteArray", e);
                }

                bundle.putString("result", result);
                Logger.debug("result:" + result);
                // The capture screen stays in the back stack, and its onResume restarts the
                // preview when the user returns.
                activity.startActivity(new Intent(activity, CaptureResultActivity.class).putExtras(bundle));
            }
        }
    }
}
