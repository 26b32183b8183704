/*
 * Applies the update check's messages from SettingsActivity to its views on the thread that built
 * the handler, which is the main thread in onCreate. Code 131103 shows the latest version, marked
 * as updatable or not, or shows a failure text when none was fetched. Code 131088 sets the bar and
 * hides it at 100 or more.
 */
package com.cn.zh.device.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class UpdateHandler extends Handler {

	final SettingsActivity activity;
	
	public UpdateHandler(SettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 131103) {
			if (this.activity.latestVersion != null) {
				StringBuffer versionBuf = new StringBuffer("最新:");
				versionBuf.append(this.activity.latestVersion);
				if (activity.isNewerVersion(activity.latestVersion)) {
					versionBuf.append(".可更新");
				} else {
					versionBuf.append(".无需更新");
				}
				this.activity.remoteVersionText.setText(versionBuf.toString());
			} else {
				this.activity.remoteVersionText.setText("获取失败!");
			}
		} else if (msg.what == 131088) {

			Bundle data = msg.getData();
			int progress = data.getInt("progress");
			this.activity.progressBar.setProgress(progress);
			if (progress >= 100) {
				this.activity.progressBar.setVisibility(View.GONE);
			}
		}
	}
}
