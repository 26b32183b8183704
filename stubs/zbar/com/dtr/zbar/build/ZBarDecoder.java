/*
 * Stand-in for the native ZBar decoder, which can't be had here. It keeps the one member the app
 * calls and hands the work to ZXing over the crop of the frame's luminance plane.
 */
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ZBarDecoder {

    /**
     * data starts with the width x height luminance plane (as in NV21); the crop must lie inside
     * it. Returns the decoded text, or null where the crop holds no code.
     */
    public String decodeCrop(byte[] data, int width, int height, int cropLeft, int cropTop, int cropWidth, int cropHeight) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                cropLeft, cropTop, cropWidth, cropHeight, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
