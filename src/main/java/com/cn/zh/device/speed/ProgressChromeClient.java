/*
 * Mirrors the web page's load progress into SpeedTest's bar and percent text, so 42 becomes "42%".
 * Once progress reaches 100, it posts a TitleResetTask to run one second later.
 */
package com.cn.zh.device.speed;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	final SpeedTest test;

	ProgressChromeClient(SpeedTest test) {
		this.test = test;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);

		test.progressBar.setProgress(newProgress);
		StringBuffer buf = new StringBuffer();
		buf.append(newProgress).append("%");
		test.progressText.setText(buf.toString());
		if (newProgress >= 100) {// 当网页加载完毕时，让它进度条消失
			Handler handler = new Handler();
			Runnable runnable = new TitleResetTask(this);
			handler.postDelayed(runnable, 1000);
		}
	}

}
