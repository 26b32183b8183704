/*
 * Device information screen that fills labelled TextViews through setInfoText. It shows build,
 * kernel and CPU details, telephony and Android identifiers, Wi-Fi data, external storage, screen
 * size, RAM and camera values. An IP lookup is started through SystemInfo.fetchNetIpAsync with
 * this activity as listener. onNetResult forwards a non-null result as a message to the static
 * handler built in onCreate. Any exception while filling is caught in onCreate and reported, and
 * the later fields keep their layout text.
 */
package com.cn.zh.device.sys;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import com.cn.zh.device.R;
import com.cn.zh.device.callback.DeviceListener;
import com.cn.zh.device.log.Logger;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 系统信息实现类
 *
 */
public class SysInfoActivity extends Activity implements DeviceListener  {

	/**
	 * Static, and replaced in each onCreate, so onNetResult posts to the IpHandler of the latest
	 * instance. Cleared when that instance is destroyed.
	 */
	private static Handler handler;

	protected void showSystemInfo() {
		this.setInfoText(R.id.system_band, Build.BRAND);
		this.setInfoText(R.id.system_model, Build.MODEL);
		this.setInfoText(R.id.system_manfucature, Build.MANUFACTURER);
		this.setInfoText(R.id.system_build, Build.DISPLAY);
		this.setInfoText(R.id.system_OSVer, android.os.Build.VERSION.RELEASE);

		// Keeps the first 26 characters. A shorter string makes substring throw, and the catch in
		// onCreate then stops the fill at this point.
		this.setInfoText(R.id.system_KernelVer, SystemInfo.getKernelVersion().substring(0, 26));
		this.setInfoText(R.id.system_CPUModel, SystemInfo.getCpuInfo()[0]);
		this.setInfoText(R.id.system_CPUFreq, SystemInfo.getCpuMaxFreq());
		this.setInfoText(R.id.system_CPUCore, "" + SystemInfo.getCpuCoreCount());
		this.setInfoText(R.id.system_CPUSerial, SystemInfo.getCpuSerial());

		TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		this.setInfoText(R.id.system_IMEI, telManager.getDeviceId());
		this.setInfoText(R.id.system_IMSI, telManager.getSubscriberId());
		
		// DeviceID comes from SystemInfo.getAndroidId, while AndroidID is read straight from
		// Settings.Secure.
		this.setInfoText(R.id.system_DeviceID, SystemInfo.getAndroidId(this));
		this.setInfoText(R.id.system_AndroidID, Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
		
		this.setInfoText(R.id.system_SerialNumber, SystemInfo.getSerialNo());
		this.setInfoText(R.id.system_SimSerialNumber, telManager.getSimSerialNumber());
		this.setInfoText(R.id.system_LineNumber, telManager.getLine1Number());
		
		String netType = SystemInfo.getNetworkType(this);
		this.setInfoText(R.id.system_NetType, netType);
		// Wi-Fi rows are filled only on a wifi connection; otherwise they keep their layout text.
		if (netType.equals("wifi")){
			WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);			
			WifiInfo wifiInfo = wm.getConnectionInfo();// 获取WifiInfo
			if (wifiInfo != null) {
				this.setInfoText(R.id.system_WifiSSID, wifiInfo.getSSID());
				//getIpAddress()：获取IP地址（截获的是int类型），通过格式化，变成十进制的IP地址
				int ipInt = wifiInfo.getIpAddress();
				// The address is stored lowest byte first, so 0x0100A8C0 prints as 192.168.0.1.
				String ip = (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "." + ((ipInt >> 16) & 0xFF) + "."
						+ (ipInt >> 24 & 0xFF);
				this.setInfoText(R.id.system_WifiIP, ip);
				this.setInfoText(R.id.system_WifiMAC, wifiInfo.getMacAddress());
			}		
		}		
		SystemInfo.fetchNetIpAsync(this);
		
		String storageState = Environment.getExternalStorageState();
		// When storage is not mounted, the state string, such as "removed", is shown instead of a
		// path.
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
		    this.setInfoText(R.id.system_ExternalStorage, storageState);
		} else {
			String sdPath = Environment.getExternalStorageDirectory().getPath();
			this.setInfoText(R.id.system_ExternalStorage, sdPath);
		}
		
		//获得手机屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels; // 屏幕宽度（像素）  
		int height = metric.heightPixels; // 屏幕高度（像素） 

		// A screen of 1080 by 1920 pixels shows as "1080 X 1920".
		this.setInfoText(R.id.system_DisplayMetrics, width + " X " + height);
		
		String[] ramInfo = SystemInfo.getMemoryInfo(this);
		// Shows the second entry of getMemoryInfo, then a slash, then the first entry.
		this.setInfoText(R.id.system_RAMMemory, ramInfo[1] + "/" + ramInfo[0]);
		
		String cameraPx = SystemInfo.getCameraInfo();		
		this.setInfoText(R.id.system_CameraPixes, cameraPx);
	}
	/**
	 * Left empty because this screen shows no progress for its lookups.
	 */
	@Override
	public void onLevelChanged(int level) {
		
	}

	
	/**
	 * Ids missing from the layout are skipped, so one helper serves every row.
	 */
	protected void setInfoText(int id, String text) {
		TextView textObj = (TextView) this.findViewById(id);
		if (textObj != null) {
			textObj.setText(text);
		}
	}

	@Override
	public boolean onNetResult(String param) {
		// A null lookup result posts nothing and returns false.
		if (param == null)
			return false;

		Message msg = new Message();
		Bundle bundle = new Bundle();
		Logger.debug("onNetResult:" + param);
		bundle.putString("ip", param);
		msg.setData(bundle);
		// 131087 marks the message that carries the "ip" string for the handler.
		msg.what = 131087;
		if (handler != null) {
			handler.sendMessage(msg);
		}
		// True means the result was accepted, even when no handler was set to receive it.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.activity_sysinfo);
		
		Button backButton =  (Button)this.findViewById(R.id.system_btn_back);
		backButton.setOnClickListener(new FinishClickListener(this));
		
		// Set before showSystemInfo starts fetchNetIpAsync, so onNetResult finds handler ready.
		handler = new IpHandler(this);
		
		// Caught here so a failing lookup leaves the screen open; the exception is printed and
		// sent to the crash reporter.
		try {
			this.showSystemInfo();
		} catch (Exception e) {
			e.printStackTrace();
			CrashReport.postCatchedException(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the handler when it is this screen's, so the static field does not keep it.
		if (handler != null && ((IpHandler) handler).activity == this) {
			handler = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
