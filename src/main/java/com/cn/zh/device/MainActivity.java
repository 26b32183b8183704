/*
 * Shows the launcher layout and wires each of its seven buttons to a listener. Six buttons open
 * their screen directly through OpenScreenClickListener. The scan button goes through
 * ScanClickListener, which checks the camera permission first. onCreate also records the activity
 * in a static field, so code without its own Context can reach it through getInstance.
 */
package com.cn.zh.device;

import android.app.Activity;
import android.os.Bundle;

import com.cn.zh.device.battery.BatteryActivity;
import com.cn.zh.device.location.AnyLocationActivity;
import com.cn.zh.device.process.ProcessActivity;
import com.cn.zh.device.settings.SettingsActivity;
import com.cn.zh.device.speed.SpeedTest;
import com.cn.zh.device.sys.SysInfoActivity;

/**
 * Launcher screen: one button for each screen. It keeps the running instance for the helpers that
 * need a Context (log/Utils preferences, SystemInfo.getFileCacheDir).
 */
public class MainActivity extends Activity {

    /**
     * Null until the first onCreate runs, and never cleared by this class, so it keeps pointing at
     * the most recently created instance.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so getInstance already returns this activity while
        // the rest of onCreate runs.
        instance = this;
        this.setContentView(R.layout.activity_main);

        findViewById(R.id.main_btn_battery).setOnClickListener(new OpenScreenClickListener(this, BatteryActivity.class));
        findViewById(R.id.main_btn_sysinfo).setOnClickListener(new OpenScreenClickListener(this, SysInfoActivity.class));
        findViewById(R.id.main_btn_speed).setOnClickListener(new OpenScreenClickListener(this, SpeedTest.class));
        findViewById(R.id.main_btn_scan).setOnClickListener(new ScanClickListener(this));
        findViewById(R.id.main_btn_settings).setOnClickListener(new OpenScreenClickListener(this, SettingsActivity.class));
        findViewById(R.id.main_btn_process).setOnClickListener(new OpenScreenClickListener(this, ProcessActivity.class));
        findViewById(R.id.main_btn_location).setOnClickListener(new OpenScreenClickListener(this, AnyLocationActivity.class));
    }
}
