/*
 * Filters directory entries by name, accepting only names that are exactly cpu followed by one or
 * more digits, so names such as cpufreq or cpuidle are rejected.
 */
package com.cn.zh.device.sys;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Takes only the cpuN folders (cpu0, cpu1, ...) under /sys/devices/system/cpu/, one per core.
 */
class CpuDirFilter implements FileFilter {
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File pathname) {
        // matches() requires the whole name to fit the pattern, not just a prefix.
        return CPU_DIR.matcher(pathname.getName()).matches();
    }
}
