package com.cn.zh.device.settings;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	UpdateClickListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.progressBar.setVisibility(View.VISIBLE);
		// Each click starts a new thread running the same UpdateChecker instance.
		Thread thread = new Thread(activity.updater);
		thread.start();
	}
}
