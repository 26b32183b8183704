/*
 * Robolectric tests for the launcher and for two helpers that rely on it. Each button's Intent is
 * checked against its screen. Utils integer preferences are read back after int and string writes.
 * Logger's file output is checked to trim an oversized log before appending.
 */
package com.cn.zh.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cn.zh.device.battery.BatteryActivity;
import com.cn.zh.device.location.AnyLocationActivity;
import com.cn.zh.device.log.Logger;
import com.cn.zh.device.log.Utils;
import com.cn.zh.device.process.ProcessActivity;
import com.cn.zh.device.qrcode.CaptureActivity;
import com.cn.zh.device.settings.SettingsActivity;
import com.cn.zh.device.speed.SpeedTest;
import com.cn.zh.device.sys.SysInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        // setup() runs onCreate, which must already have stored the instance returned by
        // getInstance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(main, MainActivity.getInstance());
        int[] buttons = {R.id.main_btn_battery, R.id.main_btn_sysinfo, R.id.main_btn_speed, R.id.main_btn_scan,
                R.id.main_btn_settings, R.id.main_btn_process, R.id.main_btn_location};
        Class<?>[] screens = {BatteryActivity.class, SysInfoActivity.class, SpeedTest.class, CaptureActivity.class,
                SettingsActivity.class, ProcessActivity.class, AnyLocationActivity.class};
        // buttons and screens are parallel arrays. Index 3 is the scan button, whose assertion
        // needs CameraManager.checkCameraPermission to return true in this environment.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the last two entries, process and location, are also built, to check that each
            // one inflates content.
            if (i >= 5) {
                Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
                assertNotNull(screen.findViewById(android.R.id.content));
            }
        }
    }

    @Test
    public void intPreferenceParsesTrimmedNumbersElseZero() {
        // Building MainActivity first sets getInstance, which gives the preference helpers their
        // Context.
        Robolectric.buildActivity(MainActivity.class).setup();
        Utils.putPreference("test", "count", 42);
        assertEquals(42, Utils.getIntPreference("test", "count"));
        // A string value is trimmed before parsing, so " 7 " reads as 7; an unparseable string and
        // a missing key both read as 0.
        Utils.putPreference("test", "count", " 7 ");
        assertEquals(7, Utils.getIntPreference("test", "count"));
        Utils.putPreference("test", "count", "seven");
        assertEquals(0, Utils.getIntPreference("test", "count"));
        assertEquals(0, Utils.getIntPreference("test", "missing"));
    }

    @Test
    public void logFilePast256KbKeepsItsTail() throws Exception {
        File log = File.createTempFile("device_log", ".txt");
        // A repeating alphabet makes the kept bytes checkable, and 300 KB puts the file past the
        // 256 KB limit.
        byte[] old = new byte[300 * 1024];
        for (int i = 0; i < old.length; i++) {
            old[i] = (byte) ('a' + i % 26);
        }
        Files.write(log.toPath(), old);
        Logger.filePath = log.getPath();
        // Level 0 lets the error reach the file; the finally block puts -1 back even if logging
        // throws.
        Logger.fileLevel = 0;
        try {
            Logger.error("after trim");
        } finally {
            Logger.fileLevel = -1;
        }
        byte[] now = Files.readAllBytes(log.toPath());
        // The trim keeps the old file from 307200 / 2 - 16 = 153584 onward, so the first 153616
        // bytes of the new file must equal that tail.
        int offset = old.length / 2 - 16;
        assertEquals(new String(Arrays.copyOfRange(old, offset, old.length)),
                new String(now, 0, old.length - offset));
        // The appended record ends with the level letter, a colon, the message and CRLF.
        assertEquals(true, new String(now).endsWith(" e :after trim\r\n"));
    }
}
