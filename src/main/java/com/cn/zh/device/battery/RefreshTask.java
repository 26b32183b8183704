/*
 * Timer task that posts message 65551 to the activity's handler each tick, moving the uptime
 * refresh off the timer thread.
 */
package com.cn.zh.device.battery;

import java.util.TimerTask;

public class RefreshTask extends TimerTask{
	final BatteryActivity	owner;
	protected BatteryActivity	activity;

	public RefreshTask(BatteryActivity _owner,BatteryActivity activity){
		owner = _owner;
		this.activity=activity;
	}
	
	@Override
	public void run() {
		activity.handler.sendEmptyMessage(65551);
	}

}
