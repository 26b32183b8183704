/*
 * Drives the scan screen without a camera device. A ready surface holder lets the preview start,
 * frame builds an NV21 preview frame holding a QR code, and Robolectric's camera shadow feeds that
 * frame to the preview callback. The tests check the result screen and its buttons, the rotated
 * frame handed to YuvImage, camera release and restart across pause and resume, a frame with no
 * code, and CameraConfigurationManager's choice of size and focus mode.
 */
package com.cn.zh.device.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.zh.device.R;
import com.cn.zh.device.TestScreens;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A holder whose surface exists, as on a device once the preview surface is ready. */
    static class ReadyHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        @Override
        public Surface getSurface() {
            // Hands out a new Surface on each call, where the base holder gives none.
            return new Surface();
        }
    }

    /** Keeps the frame that the scan hands to YuvImage for the saved picture. */
    @Implements(YuvImage.class)
    public static class SavedFrame {
        /**
         * Static so the test can read it after the scan; it keeps the last frame seen and is not
         * reset between tests.
         */
        static byte[] data;
        @RealObject
        YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            data = image.getYuvData();
            // Returning false writes no JPEG; the test only needs the frame bytes.
            return false;
        }
    }

    private static CaptureActivity openWithReadySurface() throws Exception {
        Intent intent = TestScreens.openFromMain(R.id.main_btn_scan);
        return readySurface(Robolectric.buildActivity(CaptureActivity.class, intent).setup().get());
    }

    /**
     * Puts ReadyHolder into CameraPreview's private holder field by reflection, then calls the
     * surface callbacks by hand, as the system would, using the preview's own size.
     */
    private static CaptureActivity readySurface(CaptureActivity activity) throws Exception {
        CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.capture_preview)).getChildAt(0);
        SurfaceHolder holder = new ReadyHolder();
        Field field = CameraPreview.class.getDeclaredField("holder");
        field.setAccessible(true);
        field.set(preview, holder);
        preview.surfaceCreated(holder);
        preview.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        return activity;
    }

    /** An NV21 frame at the preview size whose luminance, once turned upright, holds text as a QR code inside the crop frame. */
    private static byte[] frame(CaptureActivity activity, String text) throws Exception {
        Camera.Size size = activity.camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 has a w*h luminance plane followed by interleaved chroma at quarter resolution, so
        // 1.5 bytes per pixel; 640x480 needs 460800 bytes.
        byte[] data = new byte[w * h * 3 / 2];
        // Full luminance with chroma at 128 gives a plain white frame for the code's dark modules
        // to stand out on.
        Arrays.fill(data, 0, w * h, (byte) 255);
        Arrays.fill(data, w * h, data.length, (byte) 128);
        if (text != null) {
            activity.calculateCropRect();
            Rect crop = activity.cropRect;
            // The code is 4 px smaller than the crop's short side, leaving a 2 px margin on each
            // side.
            int side = Math.min(crop.width(), crop.height()) - 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int row = 0; row < side; row++) {
                for (int col = 0; col < side; col++) {
                    if (code.get(col, row)) {
                        int r = crop.top + 2 + row, c = crop.left + 2 + col;
                        // The frame is turned upright before decoding, so the upright pixel (r, c)
                        // is stored at sensor row h-1-c and sensor column r. With h=480, upright
                        // (10, 0) lands at index 10 + 479*w.
                        data[r + (h - 1 - c) * w] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    @Config(shadows = SavedFrame.class)
    public void frameWithCodeOpensResultThatOpensTheText() throws Exception {
        CaptureActivity activity = openWithReadySurface();
        assertTrue(shadowOf(activity.camera).isPreviewing());

        byte[] data = frame(activity, "http://example.com/scan");
        Camera.Size size = activity.camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        // Marks the first chroma pair, which is the sensor frame's top left corner, with 10 and 20
        // to trace where the rotation moves it.
        data[pixels] = 10;
        data[pixels + 1] = 20;
        shadowOf(activity.camera).invokePreviewCallback(data);
        // The colour of the top left corner turns with it to the top right.
        assertEquals(10, SavedFrame.data[pixels + size.height - 2]);
        assertEquals(20, SavedFrame.data[pixels + size.height - 1]);
        // The last chroma byte keeps its fill value of 128 after rotation.
        assertEquals((byte) 128, SavedFrame.data[data.length - 1]);
        // A successful decode starts CaptureResultActivity, with the crop width under "width" and
        // the decoded text under "result".
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(activity.cropRect.width(), result.getIntExtra("width", 0));

        CaptureResultActivity screen = Robolectric.buildActivity(CaptureResultActivity.class, result).setup().get();
        assertEquals("http://example.com/scan", ((TextView) screen.findViewById(R.id.result_text)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.capture_result_image)).getDrawable());
        // The default open button sends ACTION_VIEW with the decoded text as its data.
        screen.findViewById(R.id.button_default_open).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/scan", view.getDataString());
        screen.findViewById(R.id.bt_capture_result_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeScansAgain() throws Exception {
        ActivityController<CaptureActivity> controller =
                Robolectric.buildActivity(CaptureActivity.class, TestScreens.openFromMain(R.id.main_btn_scan)).setup();
        Camera first = controller.get().camera;
        // Pausing must release the camera. Resuming opens a new camera, and the surface has to be
        // readied again before frames reach the callback.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());

        CaptureActivity activity = readySurface(controller.resume().get());
        shadowOf(activity.camera).invokePreviewCallback(frame(activity, "again"));
        assertEquals("again", shadowOf(activity).getNextStartedActivity().getStringExtra("result"));
    }

    @Test
    public void frameWithoutCodeOpensNothing() throws Exception {
        CaptureActivity activity = openWithReadySurface();
        // A frame with no code starts nothing; the restart button then finishes the screen.
        shadowOf(activity.camera).invokePreviewCallback(frame(activity, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.capture_restart_scan).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void previewSizeIsLargestThatFitsTheScreen() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Clears the shadow's default sizes, then adds three out of order, so the result depends
        // on the manager's sort rather than on insertion order.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        // Starting from fixed focus shows that safe mode leaves the focus mode alone.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        camera.setParameters(parameters);

        CameraConfigurationManager manager = new CameraConfigurationManager(RuntimeEnvironment.getApplication());
        manager.initFromCameraParameters(camera);
        // 1280x720 fits the 1280x720 landscape screen exactly, while 1920x1080 is too large.
        assertEquals(new Point(1280, 720), manager.getCameraResolution());
        manager.setDesiredCameraParameters(camera, true);
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, camera.getParameters().getFocusMode());
        manager.setDesiredCameraParameters(camera, false);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());

        // Neither 2560x1440 nor 1920x1080 fits, so the fallback entry, 1920x1080, is chosen.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(2560, 1440);
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        // initFromCameraParameters reads the sizes through getParameters, so the new list has to
        // be set on the camera first.
        camera.setParameters(parameters);
        manager.initFromCameraParameters(camera);
        assertEquals(new Point(1920, 1080), manager.getCameraResolution());
    }
}
