/*
 * Shows the outcome of a scan: the decoded text and the captured frame from
 * CaptureActivity.scanBitmap, sized to the crop dimensions passed in the intent. The extras width,
 * height and result come from DecodePreviewCallback. The open button passes the text to openUri,
 * which launches it as an ACTION_VIEW intent, and the back button finishes the screen.
 */
package com.cn.zh.device.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.zh.device.R;
import com.cn.zh.device.log.Logger;
import com.tencent.bugly.crashreport.CrashReport;

public class CaptureResultActivity extends Activity {
    private ImageView resultImage;
    private TextView resultText;
    private Button openButton;
    private Button backButton;

    public void openUri(String uri) {
        Intent intent = new Intent();
        if (uri.contains("weixin.qq.com")) {
            intent.setAction(Intent.ACTION_VIEW);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
        }
        // Text that no installed app can view, such as plain words with no scheme, makes
        // startActivity throw. It is caught, a long toast asks the user to try later, and the
        // error is logged and sent to the crash service.
        try {
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "启动失败, 请稍候再试!", Toast.LENGTH_LONG).show();
            Logger.errorWithStack("onResult scan excep " + e.getLocalizedMessage(), e);
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("CaptureResultActivity oncreate!");
        setContentView(R.layout.activity_capture_result);

        Bundle extras = getIntent().getExtras();

        resultImage = (ImageView) findViewById(R.id.capture_result_image);
        resultText = (TextView) findViewById(R.id.result_text);
        openButton = (Button) findViewById(R.id.button_default_open);

        // Stays empty when the intent has no extras, so the open button then receives an empty
        // string.
        String resultStr = "";
        if (null != extras) {
            // Sizes come from the crop rectangle in camera pixels and are used directly as pixel
            // layout sizes; missing keys read as 0.
            int width = extras.getInt("width");
            int height = extras.getInt("height");

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            // Margins are given in dp and converted to pixels: at density 2.0, 30 dp becomes 60 px
            // and 20 dp becomes 40 px.
            lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            resultImage.setLayoutParams(lp);

            resultStr = extras.getString("result");
            resultText.setText(resultStr);
            // The field is null when encoding the frame failed, and the image view then gets no
            // bitmap.
            Bitmap scanBitmap = CaptureActivity.scanBitmap;
            if (scanBitmap != null) {
                Logger.debug("barcode:" + scanBitmap.getWidth());
                resultImage.setImageBitmap(scanBitmap);
            }
        }
        openButton.setOnClickListener(new OpenResultClickListener(this, resultStr));

        backButton = (Button) findViewById(R.id.bt_capture_result_back);
        backButton.setOnClickListener(new BackClickListener(this));
    }
}
