/*
 * Static logger that writes to logcat under one tag and, when enabled, appends timestamped lines
 * to a text file on external storage. Each public method first checks level against its own
 * threshold, then passes a prefixed line to writeLog, which checks fileLevel, trims the file if it
 * has grown large, and appends.
 */
package com.cn.zh.device.log;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Logger {
	public static int		level		= 4;
	/**
	 * With -1 no file output happens, since writeLog needs fileLevel at least the message level,
	 * and the levels used here are 0, 1 and 3.
	 */
	public static int		fileLevel	= -1;
	public static String	filePath	= Environment.getExternalStorageDirectory().getPath()
												+ File.separator + "device_log.txt";

	private static void trimLogFile() {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				long len = file.length();
				if (len >= 1024 * 256) {
					// 超过256K则只保留文件的后半部分
					RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
					// For a 262144-byte file, offset is 131056 and the buffer 131120 bytes, enough
					// for the 131088 bytes left, so roughly the last half plus 16 bytes is kept.
					int offset = (int) (len / 2) - 16;
					randomFile.seek(offset);

					byte[] byteToWrite = new byte[offset + 64];
					int readlens = randomFile.read(byteToWrite);
					randomFile.close();
					FileOutputStream fjos = new FileOutputStream(file);
					fjos.write(byteToWrite, 0, readlens);
					fjos.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void error(String msg) {
		if (level >= 0) {
			Log.e("Device_SDK", msg);
			writeLog("e :" + msg, 0);
		}
	}

	/**
	 * Synchronized so a trim and an append from different threads do not interleave on the file.
	 */
	private static synchronized void writeLog(String log, int currentLevel) {
		if (fileLevel >= currentLevel)
			try {
				trimLogFile();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				String currentTime = sdf.format(new Date());

				FileOutputStream fos = new FileOutputStream(filePath, true);
				fos.write((currentTime + " " + log + "\r\n").getBytes("utf-8"));
				if (fos != null) {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static void errorWithStack(String msg, Throwable e) {
		if (level >= 0) {
			Log.e("Device_SDK", msg, e);
			// 添加堆栈跟踪
			// 取得异常的堆栈轨迹，其中每一项描述执行栈中的一个元素
			StackTraceElement[] stackElements = e.getStackTrace();
			msg += "\r\n";
			msg += "\t\t\t" + e.toString() + "\r\n";
			for (int i = 0, iLen = stackElements.length; i < iLen; i++) {
				msg += "\t\t\t" + stackElements[i].toString() + "\r\n";
			}
			writeLog("e :" + msg, 0);
		}
	}

	public static void warn(String msg) {
		if (level >= 1) {
			Log.w("Device_SDK", msg);
			writeLog("w :" + msg, 1);
		}
	}

	public static void debug(String msg) {
		if (level >= 3) {
			Log.d("Device_SDK", msg);
			writeLog("d :" + msg, 3);
		}
	}
}
