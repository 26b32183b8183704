/*
 * Turns each battery-changed broadcast into text and images on the battery screen. onReceive reads
 * the extras, maps the status, health and plug codes to localized strings through the three lookup
 * helpers, formats the numeric values with units, and splits the level into three digits for the
 * activity's digit images and fill image. Without an activity, as after the no-argument
 * constructor, the helpers return the literal "unknown" and onReceive does nothing.
 */
package com.cn.zh.device.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.cn.zh.device.R;
import com.cn.zh.device.log.Logger;

import java.util.Random;

public class BatteryBroadReceiver extends BroadcastReceiver {
	private BatteryActivity activity=null;
	private Random random;
	
	/**
	 * Leaves activity null, so broadcasts delivered to this instance are ignored.
	 */
	public BatteryBroadReceiver(){
		random=new Random();
	}
	
	public BatteryBroadReceiver(BatteryActivity activity){
		this.activity=activity;
		random=new Random();
	}
	
	private String getStatusText(int status_id){
		String text = "unknown";
		if (activity!=null){
			// Codes not matched below, including the 0 default when the extra is missing, show the
			// unknown string.
			text = activity.getResources().getString(R.string.battery_unknown);
			switch (status_id) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					text = activity.getResources().getString(R.string.battery_charging);
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					text = activity.getResources().getString(R.string.battery_discharging);
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					text = activity.getResources().getString(R.string.battery_notcharging);
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					text = activity.getResources().getString(R.string.battery_full);
					break;
			}
		}
		return text;
	}
	
	private String getHealthText(int health_id){
		String text="unknown";
		if (activity!=null){
			// Same fallback as status: unmatched health codes show the unknown string.
			text = activity.getResources().getString(R.string.battery_unknown);
			switch (health_id) {
				case BatteryManager.BATTERY_HEALTH_GOOD:
					text = activity.getResources().getString(R.string.battery_good);
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					text = activity.getResources().getString(R.string.battery_overheat);
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					text = activity.getResources().getString(R.string.battery_dead);
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					text = activity.getResources().getString(R.string.battery_overvoltage);
					break;
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					text = activity.getResources().getString(R.string.battery_unspectfied_failuer);
					break;
				case BatteryManager.BATTERY_HEALTH_COLD:
					text = activity.getResources().getString(R.string.battery_cold);
					break;
			}
		}
		return text;
	}
	
	private String getPluggedText(int plugged_id){ 
		String text="unknown";
		if (activity!=null){
			// Plug code 0, meaning not plugged in or the extra missing, keeps the "no" string.
			text = activity.getResources().getString(R.string.battery_no);
			switch (plugged_id) {
				case BatteryManager.BATTERY_PLUGGED_AC:
					text = activity.getResources().getString(R.string.battery_ac);
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					text = activity.getResources().getString(R.string.battery_usb);
					break;
				case BatteryManager.BATTERY_PLUGGED_WIRELESS:
					text = activity.getResources().getString(R.string.battery_wireless);
					break;
			}
		}
		return text;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Handles only the battery-changed action, and only when attached to an activity, since
		// every step below writes to its views.
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)&&activity!=null) {			
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			// Temperature arrives in tenths of a degree Celsius and voltage in millivolts.
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			
			activity.statusText.setText(getStatusText(status));
			activity.healthText.setText(getHealthText(health));
			activity.levelText.setText(level+"%");
			activity.scaleText.setText(scale+"%");
			activity.pluggedText.setText(getPluggedText(plugged));
			activity.voltageText.setText(voltage+"mV");
			// Integer division drops the fraction, so 315 is shown as 31℃.
			activity.temperatureText.setText((temperature/10)+"℃");
			activity.technologyText.setText(technology);
			
			Logger.debug("rand int:"+level);
			// The level is split into decimal digits, e.g. 85 gives 0, 8, 5 and 100 gives 1, 0, 0;
			// the activity decides which digit images are visible.
			int digit0 = level/100;
			int digit1 = (level%100)/10;
			int digit2 = level%10;
			activity.showLevelDigits(digit0, digit1, digit2);
			activity.updateBatteryImage(level);
		}

	}


}
