/*
 * Checks the speed test screen. It loads its page in a WebView on start and mirrors the chrome
 * client's progress into a bar and a percent text. One second after progress reaches 100, it hides
 * the progress views and the container, and moves the tip text to the bottom centre in the title
 * view.
 */
package com.cn.zh.device.speed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cn.zh.device.R;
import com.cn.zh.device.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @Test
    public void pageProgressShowsThenTipReplacesTitle() {
        SpeedTest activity = Robolectric.buildActivity(SpeedTest.class, TestScreens.openFromMain(R.id.main_btn_speed)).setup().get();
        WebView web = activity.findViewById(R.id.webView_speedtest);
        // The page load starts during setup, without any click.
        assertEquals("http://www.speedtest.cn/", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals("40%", activity.progressText.getText().toString());

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Idling 999 ms leaves the container visible, and one more millisecond runs the change,
        // which pins the delay at exactly 1000 ms after progress reaches 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(View.VISIBLE, activity.container.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(activity.getString(R.string.speed_tips), activity.titleText.getText().toString());
        // The tip's bottom-centre position is set through the title's FrameLayout params.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) activity.titleText.getLayoutParams()).gravity);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.progressText.getVisibility());
        assertEquals(View.GONE, activity.container.getVisibility());
    }
}
