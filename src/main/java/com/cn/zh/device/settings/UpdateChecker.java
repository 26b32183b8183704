/*
 * Checks a fixed web page for a newer release and installs it, as a Runnable started on a worker
 * thread. run fetches the page and cuts out the version, then asks the listener through
 * onNetResult whether to update. If it should, run downloads the package into the cache directory
 * and installs it only when its package name and signatures match the installed app. Progress goes
 * to onLevelChanged: 5 before the page, 15 after it, 25 once the download answers, then one step
 * per read, and finally 100.
 */
package com.cn.zh.device.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cn.zh.device.callback.DeviceListener;
import com.cn.zh.device.log.Logger;
import com.cn.zh.device.sys.SystemInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateChecker implements Runnable{
	private Context context;
	private DeviceListener listener;
	private String currentVersion;

	public UpdateChecker(Context context,DeviceListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Returns the saved file path, or null on a non-200 answer or any exception.
	 */
	public String downloadApk() {
		try {
			String path = "http://apps.wandoujia.com/apps/com.cn.zh.device/download";
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			int code = con.getResponseCode();
			// Progress starts at 25 and rises by one with each read call of up to 1024 bytes. It
			// stops at 99, which takes about 75 reads; run later posts the final 100.
			int progress = 25;
			listener.onLevelChanged(progress);
			if (code == 200) {
				InputStream input = con.getInputStream();
				byte buffer[] = new byte[1024];
				String file = SystemInfo.getFileCacheDir() + "com.cn.zh.device.apk";
				OutputStream output = new FileOutputStream(file);
				int len = input.read(buffer);
				while (len != -1) {
					if (progress<=99){
						this.listener.onLevelChanged(progress++);
					}					
					output.write(buffer, 0, len);
					len = input.read(buffer);
				}
				output.close();
				input.close();
				Logger.debug("GetAPK over = " + file);
				return file;
			}else{
				Logger.warn("GetAPK failed, code:" + code);
			}
		} catch (Exception e) {
			Logger.errorWithStack("GetAPK excep:", e);
		}
		return null;
	}
	
	private boolean matchesInstalledPackage(String file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file, PackageManager.GET_SIGNATURES);
			// An unreadable archive, one without signatures or one for another package is never
			// installed.
			if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature lists element by element, so their order and
			// count must match too.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			Logger.errorWithStack("CheckAPK excep:", e);
		}
		return false;
	}

	public void setCurrentVersion(String currentVersion){
		this.currentVersion = currentVersion; 
	}
	
	public String fetchLatestVersion() {
		
		try {
			listener.onLevelChanged(5);
			
			String url = "http://www.wandoujia.com/apps/com.cn.zh.device";
			URL path = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) path.openConnection();
			int code = connection.getResponseCode();
			if (code == 200) {
				InputStream inStream = connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = br.readLine()) != null) {
					// Lines are rejoined with newlines so the whole page can be searched as one
					// string.
					builder.append(line + "\n");
				}
				
				listener.onLevelChanged(15);
				// 取html中的版本
				inStream.close();
				// A page without the version marker yields null, as does a substring that fails,
				// which is caught below.
				int pos = builder.indexOf("<dt>版本</dt>");
				if (pos == -1) {
					Logger.warn("GetVersion failed, no version on page");
					return null;
				}
				// Searches after the marker: for "<dt>版本</dt><dd>2.10</dd>", the text between <dd>
				// and </dd>, "2.10", is returned.
				pos = builder.indexOf("<dd>", pos + "<dt>版本</dt>".length());
				int endpos = builder.indexOf("</dd>", pos);
				String version = builder.substring(pos + "<dd>".length(), endpos);
				Logger.debug("wandou version:" + version);
				
				return version;
			}else{
				Logger.warn("GetVersion failed, code:" + code);
			}
		} catch (Exception e) {
			Logger.errorWithStack("GetVersion excep:", e);
		}

		return null;
	}

	@Override
	public void run() {
		String version = this.fetchLatestVersion();
		boolean res = false;
		// onNetResult decides whether to download. Without a listener res stays false.
		if (listener!=null){
			res = this.listener.onNetResult(version);			
		}
		if (res){			
			String file = this.downloadApk();		
			if (file != null){								
				// A downloaded file that fails the package and signature check is logged and not
				// installed.
				if (matchesInstalledPackage(file)) {
					SystemInfo.installApk(context, file);
				} else {
					Logger.warn("CheckAPK failed, package or signature mismatch:" + file);
				}
			}
			// As in the else branch, 100 makes UpdateHandler hide the bar, whether or not a
			// download succeeded.
			this.listener.onLevelChanged(100);
		}else{
			this.listener.onLevelChanged(100);
		}
	}

}
