/*
 * Tests the battery screen by feeding it ACTION_BATTERY_CHANGED broadcasts and reading back its
 * fields. The sticky-broadcast test checks the initial fill, the digit images, the bar height and
 * a refreshing uptime. The others check the status, health and plug texts with their fallbacks,
 * hidden leading zeros on the three-digit level display, and the uptime format.
 */
package com.cn.zh.device.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.cn.zh.device.R;
import com.cn.zh.device.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    /**
     * Scale is fixed at 100, so level reads as a percentage. Voltage 4012 shows as 4012mV, and
     * temperature 315 in tenths of a degree shows as 31℃, truncated.
     */
    private static Intent battery(int level, int status, int health, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    /**
     * Goes through the launcher, so the screen starts from the same Intent the real button sends.
     */
    private static BatteryActivity open() {
        Intent intent = TestScreens.openFromMain(R.id.main_btn_battery);
        return Robolectric.buildActivity(BatteryActivity.class, intent).setup().get();
    }

    private static void receive(Intent intent) {
        // The broadcast is delivered on the main looper, so idle() runs the receiver before the
        // views are read.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int digit(ImageView view) {
        // Gives the resource id behind a visible digit, or -1 for a hidden one, which is how
        // hidden leading zeros are detected.
        return view.getVisibility() == View.VISIBLE ? shadowOf(view.getBackground()).getCreatedFromResId() : -1;
    }

    private static int batteryHeight(BatteryActivity activity) {
        // The charge image's bitmap height grows with the level; the asserts fix full charge at
        // 120.
        return ((BitmapDrawable) activity.electricQuantityImage.getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void stickyBatteryStateFillsScreenAndUptimeTicks() throws Exception {
        // Sent as sticky before the screen opens, so its receiver gets the state as soon as it
        // registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(87, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_AC));
        BatteryActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("87%", activity.levelText.getText().toString());
        assertEquals("100%", activity.scaleText.getText().toString());
        assertEquals("4012mV", activity.voltageText.getText().toString());
        assertEquals("31℃", activity.temperatureText.getText().toString());
        assertEquals("Li-ion", activity.technologyText.getText().toString());
        assertEquals("正在充电", activity.statusText.getText().toString());
        assertEquals("良好", activity.healthText.getText().toString());
        assertEquals("交流电源", activity.pluggedText.getText().toString());
        // 87 has two digits: the hundreds image is hidden, and the tens and ones images show 8 and
        // 7.
        assertEquals(-1, digit(activity.electricQuantity0));
        assertEquals(R.drawable.big_number_8, digit(activity.electricQuantity1));
        assertEquals(R.drawable.big_number_7, digit(activity.electricQuantity2));
        // Integer arithmetic: 120 * 87 / 100 = 10440 / 100 = 104.
        assertEquals(120 * 87 / 100, batteryHeight(activity));

        // Waits for the first uptime text, then advances the clock three minutes and waits for a
        // different text, which shows the screen refreshes it by itself.
        TestScreens.idleUntil(() -> activity.uptimeText.length() > 0);
        String before = activity.uptimeText.getText().toString();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        TestScreens.idleUntil(() -> !before.equals(activity.uptimeText.getText().toString()));
        assertTrue(!before.equals(activity.uptimeText.getText().toString()));

        activity.findViewById(R.id.battery_btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codesMapToTextsWithUnknownFallbacks() {
        BatteryActivity activity = open();
        // Each row is status, health and plug code. 99 and 0 have no text of their own, so they
        // check each fallback; plug code 0 and an unknown plug code share one text.
        int[][] codes = {
                {BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_PLUGGED_USB},
                {BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.BATTERY_PLUGGED_WIRELESS},
                {BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, 0},
                {99, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, 99},
                {0, BatteryManager.BATTERY_HEALTH_COLD, 0},
                {0, 99, 0}};
        String[][] texts = {{"正在放电", "过热", "USB"}, {"未充电", "损坏", "无线充电"}, {"已充满", "电压过高", "未接电源"},
                {"未知", "未知故障", "未接电源"}, {"未知", "过冷", "未接电源"}, {"未知", "未知", "未接电源"}};
        for (int i = 0; i < codes.length; i++) {
            receive(battery(50, codes[i][0], codes[i][1], codes[i][2]));
            assertEquals(texts[i][0], activity.statusText.getText().toString());
            assertEquals(texts[i][1], activity.healthText.getText().toString());
            assertEquals(texts[i][2], activity.pluggedText.getText().toString());
        }
    }

    @Test
    public void levelDigitsHideLeadingZeros() {
        BatteryActivity activity = open();
        // At level 5 both leading digits are hidden; 100 uses all three digits and the full height
        // of 120.
        receive(battery(5, 0, 0, 0));
        assertEquals(-1, digit(activity.electricQuantity0));
        assertEquals(-1, digit(activity.electricQuantity1));
        assertEquals(R.drawable.big_number_5, digit(activity.electricQuantity2));
        receive(battery(100, 0, 0, 0));
        assertEquals(R.drawable.big_number_1, digit(activity.electricQuantity0));
        assertEquals(R.drawable.big_number_0, digit(activity.electricQuantity1));
        assertEquals(R.drawable.big_number_0, digit(activity.electricQuantity2));
        assertEquals(120, batteryHeight(activity));
    }

    @Test
    public void uptimeShowsDaysAndHoursOnlyWhenReached() {
        BatteryActivity activity = open();
        // Moves elapsedRealtime to 59 whole minutes wherever the clock starts; from 100 ms it
        // advances 59 minutes, giving 59 minutes and 100 ms.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59 - SystemClock.elapsedRealtime() / 60000));
        activity.updateUptime();
        assertEquals("59分钟", activity.uptimeText.getText().toString());
        // 59 + 1502 = 1561 minutes, which is 1 day, 2 hours and 1 minute; the earlier 59-minute
        // case shows no day or hour part because both are zero.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(24 * 60 + 62));
        activity.updateUptime();
        assertEquals("1天2小时1分钟", activity.uptimeText.getText().toString());
    }
}
