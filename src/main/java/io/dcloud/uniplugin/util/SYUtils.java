package io.dcloud.uniplugin.util;

import android.graphics.Bitmap;

/**
 * NV21 frame helpers of the video recording.
 */
public class SYUtils {

    /**
     * The NV21 frame (width x height) turned clockwise by 90 degrees into output (height x width).
     */
    public static byte[] rotateYUV420Degree90(byte[] data, byte[] output, int width, int height) {
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                output[i++] = data[y * width + x];
            }
        }
        int frame = width * height;
        for (int x = 0; x < width / 2; x++) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                int src = frame + y * width + x * 2;
                output[i++] = data[src];
                output[i++] = data[src + 1];
            }
        }
        return output;
    }

    /**
     * The NV21 frame (width x height) turned clockwise by 270 degrees into output (height x width).
     */
    public static byte[] rotateYUV420Degree270(byte[] data, byte[] output, int width, int height) {
        int i = 0;
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                output[i++] = data[y * width + x];
            }
        }
        int frame = width * height;
        for (int x = width / 2 - 1; x >= 0; x--) {
            for (int y = 0; y < height / 2; y++) {
                int src = frame + y * width + x * 2;
                output[i++] = data[src];
                output[i++] = data[src + 1];
            }
        }
        return output;
    }

    /**
     * The bitmap's pixels as NV21 (BT.601): the Y plane, then V and U for each 2x2 block.
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height, byte[] nv21, int[] argb) {
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                nv21[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    nv21[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /**
     * NV21 to the layout of COLOR_FormatYUV420SemiPlanar: the Y plane, then U and V interleaved.
     */
    public static byte[] NV21toI420SemiPlanar(byte[] nv21, byte[] output, int width, int height) {
        int frame = width * height;
        System.arraycopy(nv21, 0, output, 0, frame);
        for (int i = frame; i + 1 < frame * 3 / 2; i += 2) {
            output[i] = nv21[i + 1];
            output[i + 1] = nv21[i];
        }
        return output;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
