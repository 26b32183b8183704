/*
 * Handler for the lookup result message: it splits the text into an address and its origin and
 * writes each into its own text field of the SysInfoActivity it holds.
 */
package com.cn.zh.device.sys;

import android.os.Handler;
import android.os.Message;

import com.cn.zh.device.R;

class IpHandler extends Handler {
    final SysInfoActivity activity;

    IpHandler(SysInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        // host IP lookup result, data "ip" holds "ip@location"
        case 131087: {

            String data = msg.getData().getString("ip");

            if (data != null) {
                String[] ipArray = data.split("@");
                // A value without an '@', or with one only at the end, splits into one piece, so
                // both fields stay unchanged. Messages with any other what value are ignored.
                if (ipArray.length > 1) {
                    activity.setInfoText(R.id.system_HostIP, ipArray[0]);
                    activity.setInfoText(R.id.system_HostIP_From, ipArray[1]);
                }
            }

            break;
        }
        }

    }
}
