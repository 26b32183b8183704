/*
 * Screen that loads a speed test web page in a WebView. configureWebView sets zoom, a wide
 * viewport, JavaScript, DOM storage and caching. ProgressChromeClient then feeds the load progress
 * into the bar and percent text. At 100 it posts TitleResetTask, which swaps the title for the
 * tips text and hides the loading views. Those two classes read the package-private fields
 * directly.
 */
package com.cn.zh.device.speed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.zh.device.R;
import com.cn.zh.device.log.Logger;
import com.tencent.bugly.crashreport.CrashReport;

public class SpeedTest extends Activity {

	private WebView webView;
	ProgressBar progressBar;
	TextView progressText;
	String tips;
	LinearLayout container;
	TextView titleText;

	protected void configureWebView() {
		try {
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSaveFormData(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
			// 启用网络缓存
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setDomStorageEnabled(true);
			webView.requestFocus();
		} catch (java.lang.OutOfMemoryError e) {
			// An OutOfMemoryError during setup is logged and reported, and the page still loads
			// with whatever settings were applied so far.
			Logger.errorWithStack("setWebView oom error:", e);
			CrashReport.postCatchedException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_speed_test);

		this.webView = (WebView) this.findViewById(R.id.webView_speedtest);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progressBarSpeed);
		this.progressText = (TextView) this.findViewById(R.id.progress_text);

		// Read once here so TitleResetTask can show it after the page loads.
		this.tips = this.getString(R.string.speed_tips);
		this.container = (LinearLayout) this.findViewById(R.id.speed_bk);
		this.titleText = (TextView) this.findViewById(R.id.speed_title);

		this.configureWebView();
		webView.loadUrl("http://www.speedtest.cn/");
		webView.setWebChromeClient(new ProgressChromeClient(this));
	}

}
