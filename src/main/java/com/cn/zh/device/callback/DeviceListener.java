package com.cn.zh.device.callback;

/**
 * Callback pair: handleCommand receives a command string and returns a boolean; onLevelChanged
 * receives an int level.
 */
public interface DeviceListener {
	boolean handleCommand(String command);

	void onLevelChanged(int level);
}
