package io.dcloud.uniplugin;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

/**
 * Turns NV21 frames into RGBA with RenderScript for the video recording.
 */
public class YuvToRgbConverter {

    private final RenderScript rs;
    private final ScriptIntrinsicYuvToRGB yuvToRgb;

    public YuvToRgbConverter(Context context) {
        rs = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }

    /**
     * The RGBA allocation (width x height) of the NV21 frame; the caller copies it to a bitmap.
     */
    public synchronized Allocation nv21ToBitmap(byte[] nv21, int width, int height) {
        Allocation in = Allocation.createTyped(rs,
                new Type.Builder(rs, Element.U8(rs)).setX(nv21.length).create(), Allocation.USAGE_SCRIPT);
        Allocation out = Allocation.createTyped(rs,
                new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height).create(), Allocation.USAGE_SCRIPT);
        in.copyFrom(nv21);
        yuvToRgb.setInput(in);
        yuvToRgb.forEach(out);
        in.destroy();
        return out;
    }
}
