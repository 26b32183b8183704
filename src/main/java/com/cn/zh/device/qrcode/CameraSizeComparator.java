/*
 * Orders camera sizes by pixel area, largest first; the raw Comparator casts both arguments to
 * Camera.Size.
 */
package com.cn.zh.device.qrcode;

import android.hardware.Camera;

import java.util.Comparator;

class CameraSizeComparator implements Comparator {
    final CameraConfigurationManager configManager;

    CameraSizeComparator(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Returns -1 when first has the larger area. 1920x1080 (2073600) against 1280x720 (921600)
     * gives -1, so the bigger size sorts earlier; equal areas give 0.
     */
    public int compareSizes(Camera.Size first, Camera.Size second) {
        int firstArea = first.height * first.width;
        int secondArea = second.height * second.width;
        return secondArea < firstArea ? -1 : secondArea > firstArea ? 1 : 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareSizes((Camera.Size) o1, (Camera.Size) o2);
    }
}
