/*
 * Click handler that closes the SysInfoActivity it was given whenever its view is clicked.
 */
package com.cn.zh.device.sys;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final SysInfoActivity activity;

    FinishClickListener(SysInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        activity.finish();
    }
}
