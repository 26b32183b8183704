/*
 * Closes the settings screen when its back button is clicked, by finishing the activity passed in.
 */
package com.cn.zh.device.settings;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	BackClickListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.finish();
	}
}
