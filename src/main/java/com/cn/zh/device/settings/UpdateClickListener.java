package com.cn.zh.device.settings;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	UpdateClickListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public void onClick(View arg0) {
		// The bar shows while a check runs, and a click then starts no second one.
		if (activity.progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		activity.progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread(activity.updater);
		thread.start();
	}
}
