/*
 * Shows live battery information: a battery-changed receiver fills the text views, the three digit
 * images and the fill image, while a one-second timer refreshes the uptime line. The timer task
 * posts a message to the handler created in onCreate, so updateUptime runs on the thread that
 * created the handler rather than the timer thread. onResume registers the receiver and starts the
 * timer, and onPause undoes both, so updates run only while the screen is in the foreground.
 */
package com.cn.zh.device.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.zh.device.R;
import com.cn.zh.device.log.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryActivity extends Activity {
	/**
	 * Public because the receiver writes to these views directly; they stay null until onCreate
	 * looks them up.
	 */
	public TextView statusText, healthText ,levelText,scaleText,pluggedText,voltageText,temperatureText,technologyText,uptimeText;
	public ImageView electricQuantityImage,electricQuantity0,electricQuantity1,electricQuantity2;
	private BroadcastReceiver receiver = new BatteryBroadReceiver(this);
	private Timer timer = null;
	Handler handler =null;
	
	protected void updateUptime(){
		String time="";
		// Uptime in whole minutes; e.g. 1625 minutes gives 27 hours, then 1 day, 3 hours and 5
		// minutes, while under one hour only minutes appear.
		long uptime = SystemClock.elapsedRealtime() / 1000 / 60;
		long hours = uptime/60;
		if (hours > 0){
			uptime=uptime%60;
			long days = hours/24;
			if (days>0){
				hours=hours%24;
				time=days+getString(R.string.day);
			}
			time+=hours+getString(R.string.hours);
		}
		time+=uptime+getString(R.string.minute);
		uptimeText.setText(time);
	}
	
	public void updateBatteryImage(int level){
		// A level of zero or less leaves the previous fill image in place.
		if(level>0 ){
			
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.battery_full);
			// The full-battery bitmap is cut to level percent of its height; at 100 or above it is
			// shown unchanged.
			electricQuantityImage.setImageBitmap(Utils.scaleBitmap(bitmap, level));
		}
	}
	
	public void showLevelDigits(int digit0,int digit1,int digit2){
		int digit_pic[]={
				R.drawable.big_number_0,R.drawable.big_number_1,R.drawable.big_number_2,R.drawable.big_number_3,R.drawable.big_number_4,
				R.drawable.big_number_5,R.drawable.big_number_6,R.drawable.big_number_7,R.drawable.big_number_8,R.drawable.big_number_9	
		};
		
	
    	// The hundreds digit shows only for 100, and the tens digit when non-zero or after a
    	// leading 1, so 100 shows three digits, 57 two and 7 one.
    	if(digit0==1){
    		electricQuantity0.setVisibility(View.VISIBLE);
    		electricQuantity0.setBackgroundResource(digit_pic[digit0]);
    	}else{
    		electricQuantity0.setVisibility(View.GONE);
    	}
    	
    	if(digit1>0||digit0==1){
    		electricQuantity1.setVisibility(View.VISIBLE);
    		electricQuantity1.setBackgroundResource(digit_pic[digit1]);
    	}else{
    		electricQuantity1.setVisibility(View.GONE);
    	}
		// The units image is always set, so a level of 0 still gets the digit 0.
		electricQuantity2.setBackgroundResource(digit_pic[digit2]);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery);
		
		Button btnBack = (Button) findViewById(R.id.battery_btn_back);
		btnBack.setOnClickListener(new BackButtonListener(this));
		
		statusText = (TextView)findViewById(R.id.battery_textview_status);
		uptimeText = (TextView)findViewById(R.id.battery_textview_starting_up_time);
		healthText = (TextView)findViewById(R.id.battery_textview_health);
		pluggedText = (TextView)findViewById(R.id.battery_textview_plugged);
		scaleText = (TextView)findViewById(R.id.battery_textview_scale);
		voltageText = (TextView)findViewById(R.id.battery_textview_voltage);
		levelText = (TextView)findViewById(R.id.battery_textview_level);
		temperatureText = (TextView)findViewById(R.id.battery_textview_temperature);
		technologyText = (TextView)findViewById(R.id.battery_textview_technology);
		electricQuantity0 = (ImageView)findViewById(R.id.battery_imageview_electric_quantity_0);
		electricQuantity1 = (ImageView)findViewById(R.id.battery_imageview_electric_quantity_1);
		electricQuantity2 = (ImageView)findViewById(R.id.battery_imageview_electric_quantity_2);
		electricQuantityImage = (ImageView)findViewById(R.id.battery_imageview_electric_quantity);
		timer = new Timer();
		handler = new BatteryHandler(this,this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		// A cancelled Timer cannot be scheduled again, so it is dropped and onResume creates a new
		// one.
		timer.cancel();
		timer=null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(receiver, filter);
		if (timer==null)timer = new Timer();
		TimerTask task = new RefreshTask(this,this);
		// The first refresh runs at once, then every 1000 ms on the timer's own thread.
		timer.schedule(task,0, 1000);
	}


}
