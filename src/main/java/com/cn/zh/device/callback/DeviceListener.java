package com.cn.zh.device.callback;

/**
 * Callback pair: onNetResult receives the text a network fetch gave, or null, and returns a
 * boolean; onLevelChanged receives an int level.
 */
public interface DeviceListener {
	boolean onNetResult(String result);

	void onLevelChanged(int level);
}
