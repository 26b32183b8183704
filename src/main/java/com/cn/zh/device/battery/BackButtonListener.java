/*
 * Click handler for the back button; closes the battery screen by finishing the activity it was
 * given.
 */
package com.cn.zh.device.battery;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
  
  final BatteryActivity activity;
  
  BackButtonListener(BatteryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
  
}
