/*
 * Runs once the speed test page has loaded. It restyles the title into a small tips line placed
 * bottom-center with a 200 pixel bottom margin, then hides the progress bar, its container and the
 * percent text.
 */
package com.cn.zh.device.speed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

class TitleResetTask implements Runnable {

	final ProgressChromeClient chromeClient;

	TitleResetTask(ProgressChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public void run() {
		chromeClient.test.titleText.setTextColor(0xA000BFFF);
		chromeClient.test.titleText.setText(chromeClient.test.tips);
		// setTextSize takes scaled pixels when no unit is given.
		chromeClient.test.titleText.setTextSize(12);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 200);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		chromeClient.test.titleText.setLayoutParams(params);

		chromeClient.test.progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
		chromeClient.test.container.setVisibility(View.GONE);
		chromeClient.test.progressText.setVisibility(View.GONE);
	}
}
