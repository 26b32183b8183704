/*
 * Settings screen that shows the installed version as name(code), with buttons for feedback mail,
 * an update check and going back. It passes itself as listener to an UpdateChecker that runs on a
 * worker thread. The onLevelChanged and onNetResult callbacks arrive on that thread and are handed
 * to UpdateHandler as messages, so the views change on the main thread.
 */
package com.cn.zh.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.zh.device.R;
import com.cn.zh.device.callback.DeviceListener;
import com.cn.zh.device.sys.SystemInfo;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends Activity implements DeviceListener {
	/**
	 * Matches each run of digits, so dots, brackets and other separators are skipped when versions
	 * are compared.
	 */
	private static final Pattern NUMBER = Pattern.compile("\\d+");
	private TextView versionText;
	private Button mailButton;
	private Button updateButton;
	private Button backButton;
	TextView remoteVersionText;
	UpdateChecker updater;
	/**
	 * Written by onNetResult on the worker thread and read by UpdateHandler on the main thread.
	 */
	String latestVersion;
	private Handler handler;
	/**
	 * Its visibility doubles as the busy flag that UpdateClickListener checks before starting
	 * another check.
	 */
	ProgressBar progressBar;

	protected void sendFeedbackMail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String[] email = { "feedback@support.example" };
		intent.putExtra(Intent.EXTRA_EMAIL, email);
		intent.putExtra(Intent.EXTRA_SUBJECT, "猎鹰助手反馈问题");
		intent.putExtra(Intent.EXTRA_TEXT, "\r\n\r\n");
		intent.setType("text/plain");
		startActivity(intent);
	}
	@Override
	public void onLevelChanged(int level) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("progress", level);
		msg.setData(bundle);
		msg.what = 131088;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	@Override
	public boolean onNetResult(String param) {		
		this.latestVersion = param;
		// handler is set in onCreate before the update button is wired, so it exists here.
		this.handler.sendEmptyMessage(131103);
		
		// A true result makes UpdateChecker.run download the package; null, equal or older
		// versions skip it.
		return this.latestVersion !=null && isNewerVersion(this.latestVersion);
	}
	
	protected void showVersionInfo() {
		PackageInfo info = SystemInfo.getPackageInfo(this);
		if (info != null) {
			StringBuffer verInfo = new StringBuffer(info.versionName);
			// Name 2.9 with code 29 gives "2.9(29)", the text that isNewerVersion reads back.
			verInfo.append("(").append(info.versionCode).append(")");
			this.versionText.setText(verInfo.toString());
			
			this.updater.setCurrentVersion(info.versionName);
		}		
	}
	
	/**
	 * Compares number by number against the label text, which also carries the version code:
	 * "2.10" against "2.9(29)" is newer, "2.1" against "2.1(21)" is not.
	 */
	protected boolean isNewerVersion(String latestVersion) {
		String version = this.versionText.getText().toString();
		Matcher latest = NUMBER.matcher(latestVersion);
		Matcher current = NUMBER.matcher(version);
		while (latest.find()) {
			// BigInteger keeps long digit runs from overflowing. Once the label has no numbers
			// left, each remaining latest part is compared with zero, so "0.2" is newer than an
			// empty label.
			int result = new BigInteger(latest.group()).compareTo(current.find() ? new BigInteger(current.group()) : BigInteger.ZERO);
			if (result != 0) {
				return result > 0;
			}
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings);

		// Must exist before showVersionInfo, which calls setCurrentVersion on it.
		this.updater = new UpdateChecker(this,this);
		this.versionText = (TextView)this.findViewById(R.id.app_version_text);
		this.mailButton = (Button)this.findViewById(R.id.setting_mail_bt);
		this.updateButton = (Button)this.findViewById(R.id.setting_update_bt);
		this.backButton =  (Button)this.findViewById(R.id.settings_btn_back);
		this.remoteVersionText = (TextView)this.findViewById(R.id.remote_version);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar_st_update);
		this.handler = new UpdateHandler(this); 
		
		backButton.setOnClickListener(new BackClickListener(this));
		
		this.showVersionInfo();
		
		mailButton.setOnClickListener(new MailClickListener(this));
		updateButton.setOnClickListener(new UpdateClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
