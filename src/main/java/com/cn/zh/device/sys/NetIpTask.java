/*
 * Runnable that runs the blocking SystemInfo.getNetIp lookup on its own thread and passes the
 * result, null on failure, to the listener.
 */
package com.cn.zh.device.sys;

import com.cn.zh.device.callback.DeviceListener;

final class NetIpTask implements Runnable {
    final DeviceListener callback;

    NetIpTask(DeviceListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String ip = SystemInfo.getNetIp();
        callback.onNetResult(ip);
    }
}
