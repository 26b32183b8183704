/*
 * Starts the feedback mail from the settings screen when its mail button is clicked.
 */
package com.cn.zh.device.settings;

import android.view.View;

class MailClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	MailClickListener(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.sendFeedbackMail();
	}
}
