/*
 * Screen that only inflates the activity_any_location layout when created; it keeps no state and
 * wires no listeners.
 */
package com.cn.zh.device.location;

import android.app.Activity;
import android.os.Bundle;

import com.cn.zh.device.R;

public class AnyLocationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_any_location);
    }
}
