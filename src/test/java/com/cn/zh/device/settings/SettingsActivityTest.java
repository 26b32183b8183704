/*
 * Tests the settings screen's update check against a local HTTP server reached through the system
 * proxy. A newer remote version is downloaded into the file cache and logged as failing the
 * package check, with no install started. An equal version downloads nothing. An unreachable
 * server, or a page without a version, shows the failure text. The version comparison and the
 * feedback and back buttons are covered too.
 */
package com.cn.zh.device.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cn.zh.device.R;
import com.cn.zh.device.TestScreens;
import com.cn.zh.device.sys.SystemInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInWebServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Plain text served as the APK, so the download can be compared byte for byte and the package
     * check is expected to fail.
     */
    private static final byte[] APK = "stand-in apk".getBytes(StandardCharsets.UTF_8);
    private StandInWebServer store;

    @After
    public void tearDown() throws Exception {
        // The proxy is cleared first, so later tests connect directly even if stopping the server
        // throws.
        TestScreens.proxyTo(0);
        if (store != null) {
            store.stop();
        }
    }

    private void storeOffers(String version) throws Exception {
        File apk = File.createTempFile("store", ".apk");
        Files.write(apk.toPath(), APK);
        // Port 0 picks a free port; proxyTo then sends the app's http requests to this server.
        store = new StandInWebServer(0, version, apk);
        store.start();
        TestScreens.proxyTo(store.port());
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class, TestScreens.openFromMain(R.id.main_btn_settings)).setup().get();
    }

    /** Clicks the update button and waits until the bar hides; returns the remote version text. */
    private static String checkUpdate(SettingsActivity activity) throws Exception {
        activity.findViewById(R.id.setting_update_bt).performClick();
        // The bar must show as soon as the button is clicked and hide when the check finishes;
        // idleUntil keeps the main looper running until it hides.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        TestScreens.idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        return activity.remoteVersionText.getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedAndCheckedButNotInstalled() throws Exception {
        storeOffers("9.9");
        SettingsActivity activity = open();
        assertEquals("1.0(1)", ((TextView) activity.findViewById(R.id.app_version_text)).getText().toString());
        // The download goes to the file cache dir plus the package name and .apk; deleting the
        // file first ensures the later read sees this test's download.
        File apk = new File(SystemInfo.getFileCacheDir() + "com.cn.zh.device.apk");
        apk.delete();

        assertEquals("最新:9.9.可更新", checkUpdate(activity));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The Device_SDK log must record the failed package check, and no started activity means
        // no install was attempted.
        assertTrue(ShadowLog.getLogsForTag("Device_SDK").stream().anyMatch(l -> l.msg.startsWith("CheckAPK failed")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.setting_mail_bt).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        activity.findViewById(R.id.settings_btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameOrOlderVersionDownloadsNothing() throws Exception {
        storeOffers("1.0");
        SettingsActivity activity = open();
        File apk = new File(SystemInfo.getFileCacheDir() + "com.cn.zh.device.apk");
        apk.delete();
        assertEquals("最新:1.0.无需更新", checkUpdate(activity));
        assertFalse(apk.exists());
    }

    @Test
    public void unreachableStoreOrMissingVersionFails() throws Exception {
        // The closed port refuses the connection, so the check fails without waiting for a
        // response.
        TestScreens.proxyToClosedPort();
        SettingsActivity activity = open();
        assertEquals("获取失败!", checkUpdate(activity));

        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            // The page has size markup but no version text, so the check must also fail.
            byte[] body = "<html><dt>大小</dt><dd>3M</dd></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        TestScreens.proxyTo(page.getAddress().getPort());
        try {
            // Clearing the text first shows that the second failure text was written anew rather
            // than left over.
            activity.remoteVersionText.setText("");
            assertEquals("获取失败!", checkUpdate(activity));
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void newerMeansAboveNameAndCode() {
        SettingsActivity activity = open();
        // The installed version is 1.0(1): a higher name, or the same name with a higher code, is
        // newer, while an equal or lower version is not.
        assertTrue(activity.isNewerVersion("1.1"));
        assertTrue(activity.isNewerVersion("1.0(2)"));
        assertFalse(activity.isNewerVersion("1.0"));
        assertFalse(activity.isNewerVersion("1.0(1)"));
        assertFalse(activity.isNewerVersion("0.9"));
        ((TextView) activity.findViewById(R.id.app_version_text)).setText("2.9(29)");
        // 2.10 counts as newer than 2.9, so the parts of the name compare as numbers rather than
        // as strings.
        assertTrue(activity.isNewerVersion("2.10"));
    }
}
