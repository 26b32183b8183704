/*
 * Static helpers that gather device and system facts for display: a public address from a web
 * page, memory, CPU, kernel, cameras, network type, package info and a file cache directory. Most
 * read Android services or /proc and /sys files, or run cat in a child process. Most catch any
 * exception and return a fallback such as "N/A", null, false or 1 in place of the real value.
 * getNetIp blocks on the network, and fetchNetIpAsync runs it on a new thread through NetIpTask,
 * so the listener is called on that thread. The only mutable shared state is the two public static
 * fields.
 */
package com.cn.zh.device.sys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.cn.zh.device.MainActivity;
import com.cn.zh.device.callback.DeviceListener;
import com.cn.zh.device.log.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SystemInfo {

    public static String lineSeparator = "\r\n";
    /**
     * Public and not final, so it stays at 17 unless another class reassigns it. getCameraInfo
     * compares this field against 9 and does not query the running platform.
     */
    public static int apiLevel = 17;

    /**
     * Blocks the calling thread on an HTTP GET, so it must run off the main thread, as
     * fetchNetIpAsync arranges. It returns "address@location" text cut from the page, or null for
     * a non-200 reply or any exception.
     */
    public static String getNetIp() {
        URL infoUrl = null;
        InputStream inStream = null;
        String ipLine = null;
        HttpURLConnection httpConnection = null;
        try {
            infoUrl = new URL("http://www.ip38.com");
            httpConnection = (HttpURLConnection) infoUrl.openConnection();
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                // The body is decoded as GB2312 and its lines are rejoined with '\n', so the index
                // searches below run over the whole page.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "GB2312"));
                StringBuilder strber = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    strber.append(line + "\n");
                }
                inStream.close();
                String ip = "";
                String city = "";
                String lineHead = "[<font color=#FF0000>";
                // The address is the text between the first "[<font color=#FF0000>" and the next
                // "</font>]". For example "[<font color=#FF0000>abc</font>]" gives "abc".
                int iPosBegin = strber.indexOf(lineHead);
                String lineTail = "</font>]";
                int iPosEnd = strber.indexOf(lineTail, iPosBegin + lineHead.length());
                ip = strber.substring(iPosBegin + lineHead.length(), iPosEnd);

                lineHead = "<font color=#FF0000>";
                // The second search starts where the address ended, so it finds the first red font
                // tag after the address and not the one around it.
                iPosBegin = strber.indexOf(lineHead, iPosEnd);
                lineTail = "</font>";
                iPosEnd = strber.indexOf(lineTail, iPosBegin + lineHead.length());
                city = strber.substring(iPosBegin + lineHead.length(), iPosEnd);
                // IpHandler splits this on '@' and uses the first two pieces as address and
                // location.
                ipLine = ip + "@" + city;
            } else {
                Logger.warn("getNetIP failed, code:" + responseCode);
            }
        } catch (Exception e) {
            Logger.errorWithStack("GetNetIp excep:", e);
        } finally {
            // The disconnect in finally releases the connection on success, on an error status and
            // on an exception alike.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return ipLine;
    }

    /**
     * Settings provider that getAndroidId queries, passing "android_id" as the only selection
     * argument.
     */
    private final static Uri gservicesUri = Uri
            .parse("content://com.google.android.gsf.gservices");

    /**
     * Parses column 1 of the first row as a long and returns it as upper-case hex, so 255 becomes
     * "FF". It returns null when there is no cursor, no row or fewer than two columns, or when the
     * value does not parse. The cursor is closed in finally on every path.
     */
    public static String getAndroidId(Context context) {
        String idhex = null;
        Cursor c = null;
        try {
            String id = "android_id";
            String[] params = { id };
            c = context.getContentResolver().query(gservicesUri, null,
                    null, params, null);
            if (c != null && c.moveToFirst() && c.getColumnCount() >= 2) {
                long gsfId = Long.parseLong(c.getString(1));
                idhex = Long.toHexString(gsfId).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return idhex;
    }

    /**
     * Returns at once and does not wait for the lookup. The callback then runs on the new
     * background thread, so any UI update it makes must be posted to the main thread, for example
     * through a Handler.
     */
    public static void fetchNetIpAsync(final DeviceListener callback) {
        final Thread t = new Thread(new NetIpTask(callback));
        t.start();
    }

    /**
     * 安装应用
     * 
     * @param fullFileName
     *            文件路径
     */
    public static boolean installApk(Context ctx, String fullFileName) {
        // True only means the install screen was requested, not that the install finished. It
        // returns false if the file is absent or if starting the activity throws; in that case the
        // exception is also sent to CrashReport.
        boolean result = false;
        try {
            Logger.debug("installAPK :" + fullFileName);
            File file = new File(fullFileName);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
                ctx.startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
            Logger.errorWithStack("installAPK excep", e);
            CrashReport.postCatchedException(e);
        }
        return result;
    }

    // 两个String，分别代表总内存和可用内存
    public static String[] getMemoryInfo(Activity c) {
        // Total memory comes from /proc/meminfo and available memory from ActivityManager. Both
        // are formatted by Formatter.formatFileSize. If the file cannot be read, both entries
        // become "N/A", although the available figure was already known.
        String[] memoryInfo = { "", "" };
        ActivityManager am = (ActivityManager) c
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        long availMem = outInfo.availMem;
        long totalMem = 0;
        try {
            String pathMeminfo = "/proc/meminfo";
            FileReader frMem = new FileReader(pathMeminfo);
            BufferedReader brMem = new BufferedReader(frMem, 8192);
            String lineMem = brMem.readLine();
            // On Linux the first line reads like "MemTotal:  2048000 kB". Splitting on whitespace
            // puts the number at index 1. The value is in kB, so 2048000 * 1024L = 2097152000
            // bytes, and the long multiplier keeps large values from overflowing int.
            lineMem = lineMem.split("\\s+")[1];
            totalMem = Integer.valueOf(lineMem) * 1024L;
            brMem.close();

        } catch (Exception e) {
            memoryInfo[0] = "N/A";
            memoryInfo[1] = "N/A";
            e.printStackTrace();
            return memoryInfo;
        }

        memoryInfo[0] = Formatter.formatFileSize(c, totalMem);
        memoryInfo[1] = Formatter.formatFileSize(c, availMem);
        return memoryInfo;
    }

    /**
     * 获取设备唯一序列号
     */
    public static String getSerialNo() {
        // Reads the property ro.serialno through reflection on android.os.SystemProperties, which
        // the public SDK does not expose. The receiver argument is ignored for a static method, so
        // passing the Class object works. Any reflection failure leaves "N/A".
        String serialno = "N/A";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            serialno = (String) c.getMethod("get", String.class).invoke(c,
                    "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialno;
    }

    /**
     * 获取当前网络类型
     * 
     * @return 网络类型描述，无网络时为 "no network"
     */
    public static String getNetworkType(Context context) {
        // Only Wi-Fi and mobile are classified. Any other connection type returns "unknown", as
        // does a mobile subtype not listed below. Exceptions here are not caught and reach the
        // caller.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        String netType = "unknown";
        if (activeNetworkInfo == null) {
            netType = "no network";
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Each mobile subtype maps to a generation label. EDGE, CDMA, GPRS and EVDO_A each get
            // a label of their own, and the grouped cases share a plain "2G", "3G" or "4G".
            switch (activeNetworkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netType = "移动2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:// 电信2G
                netType = "电信2G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netType = "联通2G";
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netType = "电信3G";
                break;
            default:
                break;
            }

        }
        return netType;
    }

    /**
     * Looks up this app's own package with flags 0, so data filled only on request by flags stays
     * unset. It returns null only when the package name is not found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;

    }

    /**
     * 获取cpu信息
     * 
     * @return 两个值,分别是处理器名称和频率
     */
    public static String[] getCpuInfo() {
        // Reads just the first two lines of /proc/cpuinfo. The model is every word of line one
        // from index 2 on, each followed by a space, so "Processor : ARMv7 rev 1 (v7l)" gives
        // "ARMv7 rev 1 (v7l) ". The frequency is word 2 of line two.
        String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
        String[] fields;
        try {
            String path = "/proc/cpuinfo";
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr, 8192);
            String line = reader.readLine();
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            line = reader.readLine();
            fields = line.split("\\s+");
            // An empty file, a missing second line or a line of fewer than three words throws.
            // Both entries then become "N/A", including a model that was already read.
            cpuInfo[1] += fields[2];
            reader.close();
        } catch (Exception e) {
            cpuInfo[0] = "N/A";
            cpuInfo[1] = "N/A";
            e.printStackTrace();
        }

        return cpuInfo;
    }

    /**
     * 获取cpu最大频率信息
     * 
     * @return cpu频率
     */
    public static String getCpuMaxFreq() {
        // Runs cat on cpu0's cpuinfo_max_freq in a child process and returns its output, which
        // cpufreq gives in kHz. Any failure gives "N/A".
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = { "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            // Each read appends the whole 24-byte buffer as a String. The final trim() drops the
            // newline and any NUL characters from unfilled buffer space, because trim strips every
            // char up to U+0020.
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
            process.destroy();
        } catch (Exception ex) {
            result = "N/A";
            ex.printStackTrace();
        }
        return result.trim();
    }

    /**
     * 获取cpu的序列号
     * 
     * @return cpu-id
     */
    public static String getCpuSerial() {
        // The serial is the text after the first ':' on the first line containing "Serial",
        // trimmed, so "Serial : 0000abcd" gives "0000abcd". The initial value is returned
        // unchanged if cat succeeds but no such line appears. "N/A" is returned only on an
        // exception.
        String cpuAddress = "0000000000000000";
        try {
            // 读取CPU信息
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // At most 99 lines are read, and the loop stops early at end of output or at the first
            // match.
            for (int i = 1; i < 100; i++) {
                String str = input.readLine();
                if ((str != null)) {
                    // 查找到序列号所在行
                    if (str.indexOf("Serial") > -1) {
                        // 提取序列号
                        String strCPU = str.substring(
                                str.indexOf(":") + 1, str.length());
                        // 去空格
                        cpuAddress = strCPU.trim();
                        break;
                    }
                } else {
                    // 文件结尾
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception ex) {
            cpuAddress = "N/A";
            ex.printStackTrace();
        }
        return cpuAddress;
    }

    /**
     * 获取手机的内核版本信息(不同版本手机信息位置不同）
     * 
     * @return 系统信息
     */
    public static String getKernelVersion() {
        // Returns the output of cat /proc/version with its lines joined without separators; it
        // usually begins "Linux version ". "N/A" is returned if the command or reading fails.
        String result = "";
        try {
            String cmd = "cat /proc/version";
            Runtime runtime = Runtime.getRuntime();
            java.lang.Process process = runtime.exec(cmd);
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader, 8192);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result = result + line;
            }
            bufferedReader.close();
            process.destroy();

            if (result != "") {
                final String Keyword = "version ";
                int index = result.indexOf(Keyword);
                Log.v("Alex", result);
                // This step only searches result, but it can still change it. Without "version ",
                // indexOf gives -1, so the substring starts at 7; text shorter than 7 characters
                // then throws and the result becomes "N/A".
                line = result.substring(index + Keyword.length());
                index = line.indexOf(" ");
            }
        } catch (Exception e) {
            result = "N/A";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取得手机的CPU个数（各种模具手机返回CPU个数不一样，有的为单核，有的为双核）
     */
    public static int getCpuCoreCount() {
        // Counts the entries of /sys/devices/system/cpu/ accepted by CpuDirFilter. If the
        // directory cannot be listed, listFiles returns null, reading its length throws, and the
        // count stays 1.
        int count = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            count = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 取得手机摄像头信息
     */
    @SuppressLint("NewApi")
    public static String getCameraInfo() {
        // Builds one entry per camera: a space, the facing label, then the largest supported
        // picture size in units of 10000 pixels, truncated, then "万". For example 4000x3000 =
        // 12000000 gives 1200. Each camera is opened to read its parameters, so if one is busy,
        // open throws and the whole result becomes "N/A".
        String info = "";
        String facing = "";
        try {
            // With the field's initial value of 17 this branch is taken.
            if (apiLevel >= 9) {
                android.hardware.Camera.CameraInfo cInfo = null;
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {

                    android.hardware.Camera c = android.hardware.Camera
                            .open(i);
                    cInfo = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(i, cInfo);

                    facing = "Unknown:";

                    if (cInfo != null) {
                        if (Camera.CameraInfo.CAMERA_FACING_FRONT == cInfo.facing) {
                            facing = "前:";
                        } else if (Camera.CameraInfo.CAMERA_FACING_BACK == cInfo.facing) {
                            facing = "后:";
                        }
                    }
                    List<Camera.Size> sizes;
                    // The release in finally frees the camera even when getParameters throws. The
                    // size list was already fetched before the release.
                    try {
                        sizes = c.getParameters().getSupportedPictureSizes();
                    } finally {
                        c.release();
                    }
                    int pixels = 0;
                    int maxPixels = 0;

                    // An empty size list leaves maxPixels at 0, so that camera reports 0.
                    for (Camera.Size s : sizes) {
                        pixels = s.width * s.height;
                        maxPixels = pixels > maxPixels ? pixels : maxPixels;
                    }
                    info += " " + facing + maxPixels / 10000 + "万";
                }
            } else {
                info = "APILevel too low :" + apiLevel;
            }

        } catch (Exception e) {
            info = "N/A";
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts, so read-only media gives false, and any exception
     * also gives false.
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        try {
            String state = Environment.getExternalStorageState();
            mExternalStorageAvailable = state
                    .equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
        }

        return mExternalStorageAvailable;
    }

    /**
     * The returned path always ends with a separator. When external storage is mounted it is a
     * fixed folder under the storage root. Otherwise it is filecache under the app's files dir,
     * reached through MainActivity.getInstance(), which must return a live activity at call time.
     */
    public static String getFileCacheDir() {
        String dirPath = "";
        if (isExternalStorageMounted()) {
            dirPath = Environment.getExternalStorageDirectory().getPath();
            dirPath += File.separator + "lieying_device" + File.separator
                    + "filecache" + File.separator;
        } else {
            dirPath = MainActivity.getInstance().getFilesDir().getPath()
                    + File.separator + "filecache" + File.separator;
        }

        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // mkdirs also creates missing parents. Its result is not checked, so the path is
            // returned whether or not the directory now exists.
            dirFile.mkdirs();
        }

        return dirPath;
    }

}
