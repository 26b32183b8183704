/*
 * Portrait scanning screen that shows a live camera preview, decodes codes from preview frames and
 * opens the result screen on a hit. onCreate builds the views, opens the camera through
 * CameraManager and adds a CameraPreview, whose surface callback starts the preview.
 * DecodePreviewCallback then reads each frame inside cropRect, while FocusCallback and
 * AutoFocusRunnable repeat autofocus through handler. The package-visible fields camera,
 * previewing, handler and cropRect are shared with those helpers, and previewing gates both
 * refocusing and launching a result. onPause releases the camera and onResume reopens it with a
 * new preview view.
 */
package com.cn.zh.device.qrcode;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.zh.device.R;
import com.cn.zh.device.log.Logger;
import com.tencent.bugly.crashreport.CrashReport;

public class CaptureActivity extends Activity {

    /**
     * Static hand-off of the scanned frame to CaptureResultActivity; DecodePreviewCallback sets it
     * and the result screen reads it when created.
     */
    public static Bitmap scanBitmap = null;
    private FrameLayout previewLayout;
    private CameraPreview preview;
    private TextView scanResultView;
    private RelativeLayout containerLayout;
    private RelativeLayout cropView;
    private ImageView scanLine;

    private Button restartButton;
    /**
     * Crop area in rotated-frame pixels, recomputed by calculateCropRect before every decode; it
     * is null until the first frame arrives.
     */
    Rect cropRect = null;
    private boolean destroyed = false;
    Camera camera;
    private CameraManager cameraManager;
    /**
     * True while frames should be decoded and focus repeated. It is cleared on the first decoded
     * result and in stopCamera, and set again in onResume.
     */
    boolean previewing = true;
    /**
     * Created in initCamera, which runs from onCreate on the main thread, so the focus runnables
     * posted through it run there too.
     */
    Handler handler;
    Runnable autoFocusRunnable = new AutoFocusRunnable(this);
    Camera.PreviewCallback previewCallback = new DecodePreviewCallback(this);
    Camera.AutoFocusCallback autoFocusCallback = new FocusCallback(this);

    private void initViews() {
        previewLayout = (FrameLayout) this.findViewById(R.id.capture_preview);
        scanResultView = (TextView) this.findViewById(R.id.capture_scan_result);
        restartButton = (Button) this.findViewById(R.id.capture_restart_scan);
        containerLayout = (RelativeLayout) this.findViewById(R.id.capture_container);
        cropView = (RelativeLayout) this.findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) this.findViewById(R.id.capture_scan_line);
    }

    private void initListeners() {
        restartButton.setOnClickListener(new CloseClickListener(this));

    }

    /**
     * If the open fails, camera stays null and a preview view is still added, without a camera. A
     * RuntimeException from openDriver is printed rather than ending the screen.
     */
    private void initCamera() {
        handler = new Handler();
        cameraManager = new CameraManager(this);
        try {
            cameraManager.openDriver();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        camera = cameraManager.getCamera();
        preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
        previewLayout.addView(preview);

        // Moves the scan line from the top of its parent down to 85% of the parent's height;
        // REVERSE plays every other repeat backwards, so the line sweeps up and down.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);
        mAnimation.setDuration(3000); // 移动动画的间隔为3秒
        mAnimation.setRepeatCount(Animation.INFINITE);// 无限循环
        mAnimation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(mAnimation);
    }

    /**
     * previewing is cleared first so AutoFocusRunnable and DecodePreviewCallback stop acting. The
     * preview callback is removed before release, and setting camera to null is what tells
     * onResume to reopen.
     */
    private void stopCamera() {
        if (camera != null) {
            previewing = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Maps the on-screen crop view into the rotated camera frame. Because the frame is turned 90
     * degrees, its width is the resolution's y and its height is x, so horizontal values scale by
     * y/containerWidth and vertical ones by x/containerHeight. Example: resolution 1920x1080,
     * container 1080x1710, crop at left 140, top 400, size 800x800 gives x 140, y 449, width 800,
     * height 898. It needs a laid-out container, because a zero width or height would divide by
     * zero.
     */
    final void calculateCropRect() {
        int cameraHeight = cameraManager.getCameraResolution().y;
        int cameraWidth = cameraManager.getCameraResolution().x;

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        cropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // Window coordinates start at the top of the window, so the status bar height is taken off
        // to measure the top from below the status bar.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = cropView.getWidth();
        int cropHeight = cropView.getHeight();

        /** 获取布局容器的宽高 */
        int containerWidth = containerLayout.getWidth();
        int containerHeight = containerLayout.getHeight();

        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraHeight / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraWidth / containerHeight;

        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraHeight / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraWidth / containerHeight;

        /** 生成最终的截取的矩形 */
        cropRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and converts it
     * to pixels. Any failure is printed and reported to the crash service and yields 0, so the
     * crop then uses the raw window position.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            result = getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Locked to portrait because the preview is shown turned 90 degrees and each frame is
        // rotated to match before decoding.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Views must be found before the listeners and the camera setup use them; initCamera adds
        // the preview to previewLayout.
        initViews();
        initListeners();
        initCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopCamera stops decoding and focusing, then closeDriver lets the manager drop its
        // camera so a later open starts fresh.
        stopCamera();
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }

    }

    /**
     * Releases the camera so that other apps can open it while this screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
        cameraManager.closeDriver();
    }

    /**
     * Restarts the preview after a pause or after a decode stopped it. The first start happens in
     * CameraPreview.surfaceChanged; after a pause the camera is opened again and a new preview
     * view starts it. Failures are logged and reported, not rethrown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (camera == null) {
                cameraManager.openDriver();
                camera = cameraManager.getCamera();
                previewLayout.removeView(preview);
                preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
                previewLayout.addView(preview);
            }
            if (camera != null) {
                camera.startPreview();
                previewing = true;
            }
        } catch (Exception e) {
            Logger.errorWithStack("CaptureActivity onResume excep:", e);
            CrashReport.postCatchedException(e);
        }
    }
}
