package io.dcloud.uniplugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtil {

    /**
     * A copy of src with the corners whose flag is above 0 rounded by corner px, drawn at the
     * opacity of alpha, which is the percent of transparency (0 opaque).
     */
    public static Bitmap fillet(Bitmap src, int corner, int leftTop, int rightTop, int rightBottom, int leftBottom, int alpha) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAlpha(Utils.getAlphaValue255(alpha));
        float lt = leftTop > 0 ? corner : 0;
        float rt = rightTop > 0 ? corner : 0;
        float rb = rightBottom > 0 ? corner : 0;
        float lb = leftBottom > 0 ? corner : 0;
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()),
                new float[]{lt, lt, rt, rt, rb, rb, lb, lb}, Path.Direction.CW);
        canvas.drawPath(path, paint);
        canvas.setBitmap(null);
        return out;
    }
}
