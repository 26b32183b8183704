/*
 * Screen that only inflates the activity_process layout when created; it keeps no state and wires
 * no listeners.
 */
package com.cn.zh.device.process;

import android.app.Activity;
import android.os.Bundle;

import com.cn.zh.device.R;

public class ProcessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_process);
    }
}
