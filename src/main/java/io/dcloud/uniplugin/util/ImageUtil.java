/*
 * Renders watermark views into ARGB_8888 bitmaps sized by App.saveWidth and App.saveHeight, then
 * scales or crops the render, and can draw it over a photo. Every render draws the view into a
 * fresh canvas and detaches the canvas afterwards; the methods differ only in how the size is
 * adjusted. The saved and preview sizes in App are shared state and must be set before any call.
 */
package io.dcloud.uniplugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import io.dcloud.feature.uniapp.utils.UniLogUtils;
import io.dcloud.uniplugin.App;

public class ImageUtil {

    //合并水印到原图
    public static void mergeWaterMark2Photo(Bitmap raw, View waterMarkView) {
        // The canvas draws straight into raw, so raw must be a mutable bitmap; the Canvas
        // constructor throws for an immutable one. The scale maps view width to photo width, e.g.
        // a 3000 px photo and a 1000 px view give 3.0.
        Canvas canvas = new Canvas(raw);
        Paint paint = new Paint();

        Bitmap waterMarkBitmap = viewToBitmap(waterMarkView, raw.getWidth() * 1.0f / waterMarkView.getWidth());
        canvas.drawBitmap(waterMarkBitmap, 0, 0, paint);
    }

    /**
     * 将View转为 图片
     */
    public static Bitmap viewToBitmapWithSize(View view, int width, int height) {
        // The bitmap size comes from App, not from width and height; those two only bound the crop
        // below.
        int realWidth = App.saveWidth, realHeight = App.saveHeight;
        Bitmap returnedBitmap = Bitmap.createBitmap(realWidth, realHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        canvas.setBitmap(null);
        // Only a height mismatch crops; a differing width alone returns the full bitmap. When the
        // render is taller, the top dif rows are dropped, e.g. realHeight 1920 and height 1600
        // give dif 320 and keep rows 320 to 1919.
        if (height != realHeight) {
            int dif = 0;
            if(realHeight > height){
                dif = realHeight - height;
            }

            UniLogUtils.e("差值：" + dif + "--->" + height + ":" + width + " --->"+ returnedBitmap.getHeight() + ":" +returnedBitmap.getWidth());
            UniLogUtils.e("对比值差值：" + Math.min(width, realWidth) + ":" + Math.min(height, realHeight));
            return Bitmap.createBitmap(returnedBitmap, 0, dif, Math.min(width, realWidth), Math.min(height, realHeight));
        }
        return returnedBitmap;
    }

    public static Bitmap viewToBitmap(View view, float scale) {
        int realWidth = App.saveWidth, realHeight = App.saveHeight;
        UniLogUtils.e("宽高值打印："+ realWidth + ":" + realHeight + " --->" + view.getWidth() + ":" + view.getHeight());

        Bitmap returnedBitmap = Bitmap.createBitmap(realWidth, realHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        canvas.setBitmap(null);
        // A scale of zero or less returns the unscaled render.
        if (scale > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            returnedBitmap = Bitmap.createBitmap(returnedBitmap, 0, 0, returnedBitmap.getWidth(), returnedBitmap.getHeight(), matrix, true);
        }
        return returnedBitmap;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest, e.g. 15 dp at density
        // 1.5 gives 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Bitmap viewToBitmap4Video(View view) {
        int realWidth = App.saveWidth, realHeight = App.saveHeight;
        UniLogUtils.e("新图片的尺寸宽高值打印："+ realWidth + ":" + realHeight + " --->" + App.previewWidth + ":" + App.previewHeight);

        Bitmap returnedBitmap = Bitmap.createBitmap(realWidth, realHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        canvas.setBitmap(null);
        // Shrinks only when the saved width exceeds the preview height, making the width equal to
        // it, e.g. 1080 and 720 give scale 0.667 and a 720 px wide result.
        if(realWidth > App.previewHeight) {
            float scale = App.previewHeight * 1.0f / realWidth;
            UniLogUtils.e("新图片的尺寸  比例："+  scale);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            returnedBitmap = Bitmap.createBitmap(returnedBitmap, 0, 0, returnedBitmap.getWidth(), returnedBitmap.getHeight(), matrix, true);
        }
        UniLogUtils.e("新图片的尺寸：" + returnedBitmap.getWidth()+ ":" + returnedBitmap.getHeight() + " --->  " + (realWidth > App.previewWidth));
        return returnedBitmap;
    }
}
