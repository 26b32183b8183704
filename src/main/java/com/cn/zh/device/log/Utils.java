/*
 * Static helpers: bitmap height scaling used for the battery fill image, and string and integer
 * settings stored in a private SharedPreferences file obtained through MainActivity's instance.
 */
package com.cn.zh.device.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.cn.zh.device.MainActivity;

public class Utils {

	/**
	 * Keeps the width and scales the height by scaleMode percent, e.g. height 200 at 45 gives 90;
	 * null input or an out-of-memory failure returns null, and other exceptions return the
	 * original bitmap.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int scaleMode) {
		// 按百分比缩放高度, 100及以上直接返回原图
		Bitmap scaleBitmap = null;
		if (null != bitmap) {
			if (scaleMode >= 100) {
				scaleBitmap = bitmap;
			} else {
				final int reqWidth = bitmap.getWidth();
				final int reqHeight = (int) (bitmap.getHeight() * scaleMode / 100.0f);

				try {
					scaleBitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
				} catch (Exception excep) {
					Logger.errorWithStack("setBitmapAttr error : " + excep.getMessage(), excep);
					scaleBitmap = bitmap;
				} catch (OutOfMemoryError e) {
					Logger.error("setBitmapAttr OutOfMemoryError:" + e);
				}
			}
		}

		return scaleBitmap;
	}


	public static String getPreference(String configFile, String itemname) {
		SharedPreferences sharedPreferences = MainActivity.getInstance()
				.getSharedPreferences(configFile, Context.MODE_PRIVATE);
		// A missing key reads as an empty string.
		return sharedPreferences.getString(itemname, "");
	}

	public static void putPreference(String configFile, String name, int value) {
		putPreference(configFile, name, Integer.toString(value));
	}

	public static void putPreference(String configFile, String name, String value) {
		SharedPreferences sharedPreferences = MainActivity.getInstance()
				.getSharedPreferences(configFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(name, value);
		// commit saves before returning, unlike apply.
		editor.commit(); // 提交
	}

	public static boolean isEmpty(CharSequence s) {
		return (s == null || s.length() == 0);
	}

	/**
	 * 获取整型数据
	 */
	public static int getIntPreference(String configFile,String key) {
		// Empty or missing values give 0; values are trimmed before parsing, so " 42 " gives 42,
		// and unparsable text is logged and also gives 0.
		int ret = 0;
		String tmp = getPreference(configFile,key);
		try {
			if (!isEmpty(tmp)) {
				ret = Integer.parseInt(tmp.trim());
			}
		} catch (NumberFormatException excep) {
			Logger.errorWithStack("NumberFormatException excep", excep);
		}
		return ret;
	}
}
