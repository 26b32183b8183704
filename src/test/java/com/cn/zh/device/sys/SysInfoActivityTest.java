/*
 * Robolectric tests for the system information screen and the helpers behind it. One test starts
 * StandInWebServer on a free loopback port and routes the app's HTTP through it with
 * TestScreens.proxyTo, so the public-IP lookup reads that server's IP page. Another aims the proxy
 * at a closed port so the lookup fails. The remaining tests feed SysInfoActivity.onNetResult,
 * SystemInfo.getNetworkType and CpuDirFilter fixed inputs directly. After every test, tearDown
 * calls proxyTo(0) and stops any server that was started.
 */
package com.cn.zh.device.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cn.zh.device.R;
import com.cn.zh.device.TestScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import standin.StandInWebServer;

@RunWith(RobolectricTestRunner.class)
public class SysInfoActivityTest {
    /**
     * Only the first test starts a server; in the other tests this stays null, which is why
     * tearDown checks it.
     */
    private StandInWebServer server;

    @After
    public void tearDown() throws Exception {
        TestScreens.proxyTo(0);
        if (server != null) {
            server.stop();
        }
    }

    private static SysInfoActivity open() {
        // The screen is opened with the intent TestScreens.openFromMain builds for the main
        // screen's sysinfo button. setup() then runs the activity through create, start and resume
        // before it is returned.
        return Robolectric.buildActivity(SysInfoActivity.class, TestScreens.openFromMain(R.id.main_btn_sysinfo)).setup().get();
    }

    private static String text(SysInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFillAndPublicIpComesFromIpPage() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back for the proxy. The
        // version and the absent APK file only matter for the app-store paths, which this test
        // never requests.
        server = new StandInWebServer(0, "1.0", new File("none"));
        server.start();
        TestScreens.proxyTo(server.port());
        // A back-facing camera is registered at id 0 so that the camera row gets a " 后:" entry.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        SysInfoActivity activity = open();
        // The public IP arrives after the screen is set up, so the main looper is run until that
        // row is no longer empty.
        TestScreens.idleUntil(() -> !text(activity, R.id.system_HostIP).isEmpty());

        assertEquals("127.0.0.1", text(activity, R.id.system_HostIP));
        assertEquals("本机地址", text(activity, R.id.system_HostIP_From));
        assertTrue(text(activity, R.id.system_KernelVer).startsWith("Linux version"));
        assertTrue(!text(activity, R.id.system_CPUModel).isEmpty());
        assertTrue(Integer.parseInt(text(activity, R.id.system_CPUCore)) > 0);
        assertTrue(!text(activity, R.id.system_NetType).isEmpty());
        assertTrue(!text(activity, R.id.system_ExternalStorage).isEmpty());
        // These numbers match Robolectric's default screen of 320 by 470.
        assertEquals("320 X 470", text(activity, R.id.system_DisplayMetrics));
        assertTrue(text(activity, R.id.system_RAMMemory).matches(".+/.+"));
        assertTrue(text(activity, R.id.system_CameraPixes).startsWith(" 后:"));

        activity.findViewById(R.id.system_btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noIpPageLeavesPublicIpRowsEmpty() throws Exception {
        TestScreens.proxyToClosedPort();
        // With nothing listening behind the proxy, the lookup gives null instead of throwing.
        assertNull(SystemInfo.getNetIp());

        SysInfoActivity activity = open();
        // The sleep gives the background lookup time to fail. Idling the main looper then runs
        // anything it posted before both rows are checked for being empty.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(activity, R.id.system_HostIP));
        assertEquals("", text(activity, R.id.system_HostIP_From));
    }

    @Test
    public void ipResultSplitsAtSeparatorOnly() {
        SysInfoActivity activity = open();
        activity.onNetResult("10.1.2.3@北京市");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.1.2.3", text(activity, R.id.system_HostIP));
        assertEquals("北京市", text(activity, R.id.system_HostIP_From));
        // This result has no @, so both rows keep the values from the previous call.
        activity.onNetResult("10.9.9.9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.1.2.3", text(activity, R.id.system_HostIP));
        assertEquals("北京市", text(activity, R.id.system_HostIP_From));
    }

    @Test
    public void networkTypeNamesWifiNoneAndMobileSubtype() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A WIFI network gives "wifi", a mobile network with subtype LTE gives "4G", and no active
        // network (null) gives "no network".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", SystemInfo.getNetworkType(context));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", SystemInfo.getNetworkType(context));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("no network", SystemInfo.getNetworkType(context));
    }

    @Test
    public void coreCountTakesOnlyCpuNumberFolders() throws Exception {
        File dir = Files.createTempDirectory("cpu").toFile();
        // Only cpu0, cpu1 and cpu12 are cpu plus digits; cpufreq, cpuidle and online must be
        // rejected, which leaves a count of 3.
        for (String name : new String[] {"cpu0", "cpu1", "cpu12", "cpufreq", "cpuidle", "online"}) {
            new File(dir, name).mkdir();
        }
        assertEquals(3, dir.listFiles(new CpuDirFilter()).length);
    }
}
