/*
 * Runs uptime refreshes on the thread that created it: message 65551, sent by the one-second timer
 * task, triggers updateUptime, and other messages are ignored.
 */
package com.cn.zh.device.battery;

import android.os.Handler;
import android.os.Message;

public class BatteryHandler extends Handler {
	final BatteryActivity	owner;
	protected BatteryActivity	activity;

	public BatteryHandler(BatteryActivity _owner,BatteryActivity activity) {
		owner = _owner;
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 定时刷新开机时间的消息
		if (msg.what==65551){
			activity.updateUptime();
		}
	}
}
