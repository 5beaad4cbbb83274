/*
 * Static helpers for a camera plugin: reading string values from maps, copying a content Uri to a
 * local file, choosing camera preview and picture sizes, building a centring preview matrix, and
 * small geometry and alpha conversions. The size choosers share one pattern: skip sizes narrower
 * than 1000 px and accept a near match, then fall back to aspect ratio within a tolerance and the
 * closest height. No method keeps state; each result depends only on its arguments.
 */
package io.dcloud.uniplugin.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.FileUtils;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Utils {
    public static String getValueByKey(Map<String, Object> map, String key) {
        Object obj = map.get(key);
        // A missing key or a null value gives ""; any non-String value makes the cast throw
        // ClassCastException.
        return obj == null ? "" : (String) obj;
    }

    public static String uriToFileApiQ(Context context, Uri uri) {
        File file = null;
        // file Uris resolve straight to their path with no copy; schemes other than file and
        // content return null.
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件保存到沙盒
            ContentResolver contentResolver = context.getContentResolver();
            String displayName = null;
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                // Only the last path segment of the display name is kept, so "a/b.jpg" becomes
                // "b.jpg".
                displayName = name == null ? null : new File(name).getName();
                // The prefix Math.round((Math.random() + 1) * 1000) falls in 1000 to 2000, e.g.
                // 0.25 gives "1250b.jpg", so repeated copies of one name usually land in different
                // files.
                File cache = new File(context.getExternalCacheDir().getAbsolutePath(), Math.round((Math.random() + 1) * 1000) + displayName);
                try (InputStream is = contentResolver.openInputStream(uri);
                     FileOutputStream fos = new FileOutputStream(cache)) {
                    // android.os.FileUtils.copy exists only from API level 29, so this method
                    // needs that level or later.
                    FileUtils.copy(is, fos);
                    file = cache;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closed outside the moveToFirst branch so that an empty cursor is closed as well.
            if (cursor != null) cursor.close();
        }
        // null when the content could not be copied.
        return file == null ? null : file.getAbsolutePath();
    }
    /**
     * 切合适的预览尺寸。
     * 这里用长宽比计算。
     *
     * @param parameters 相机参数
     * @param w          宽
     * @param h          高
     * @return 返回最优的预览尺寸大小
     */
    public static Camera.Size getOptimalSizeByBest(Camera.Parameters parameters, int w, int h) {
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // Collections.reverse reorders the list in place, so the ratio search runs from the other
        // end of the supported list and the first match met in that order wins.
        Collections.reverse(previewSizes);
        float targetRatio = w * 1.0f / h;
        for (Camera.Size previewSize : previewSizes) {
            if (previewSize.width < 1000) {
                continue;
            }
            float differ = targetRatio - previewSize.width * 1.0f / previewSize.height;
            // Example: w 1920 and h 1080 give 1.778, so 1280x720 (1.778) qualifies while 1440x1080
            // (1.333) does not.
            if (Math.abs(differ) <= 0.15) {
                return previewSize;
            }
        }


        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            if (size.width < 1000) {
                continue;
            }
            int newX = size.width;
            int newY = size.height;
            int offsetX = Math.abs(w - newX);
            int offsetY = Math.abs(h - newY);
            // The second pass needs both dimensions within 20 px of w and h, e.g. 1920x1088
            // matches 1920x1080.
            if (offsetX < 20 && offsetY < 20) {
                return size;
            }
        }
        return getOptimalSize(sizes, w, h);
    }

    private static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        // Sizes whose width/height lies within 0.1 of w/h are candidates, and among them the one
        // whose height is closest to h wins. If none qualifies, the closest height among all sizes
        // wins. The result is null only for an empty list.
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;//用于保存最优的值
        double minDiff = Double.MAX_VALUE;//用于保存最优的差值
        for (Camera.Size size : sizes) {
            int newY = size.height;
            double ratio = size.width * 1.0 / size.height;
            //比例不合适直接continue
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Example: for 1920x1080, sizes 1280x720 and 1920x1080 both pass the ratio test with
            // height gaps 360 and 0, so 1920x1080 wins; the strict comparison keeps the earlier
            // size on ties.
            if (Math.abs(newY - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(newY - h);
            }
        }
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    public static Matrix calculateSurfaceHolderTransform(int surfaceHeight, int surfaceWidth,
                                                         int previewHeight, int previewWidth) {
        // One axis is scaled by the ratio of the two ratios and the other stays at 1, then the
        // matrix shifts by half the growth so the enlargement is centred. Example: surfaceHeight
        // 1000, surfaceWidth 500 and a 1920 by 1080 preview give ratios 2.0 and 1.778, so scaleX
        // 1, scaleY 1.125, dx 0 and dy (500 - 562.5) / 2 = -31.25.
        final float surfaceRatio = surfaceHeight / (float) surfaceWidth;
        final float previewRatio = previewHeight / (float) previewWidth;

        float scaleX, scaleY;
        if (surfaceRatio < previewRatio) {
            scaleX = previewRatio / surfaceRatio;
            scaleY = 1f;
        } else {
            scaleX = 1f;
            scaleY = surfaceRatio / previewRatio;
        }
        float scaledSurfaceWidth = scaleX * surfaceHeight;
        float scaledSurfaceHeight = scaleY * surfaceWidth;
        float dx = (surfaceHeight - scaledSurfaceWidth) / 2;
        float dy = (surfaceWidth - scaledSurfaceHeight) / 2;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // postTranslate after postScale applies the offset in already scaled coordinates; swapping
        // the order would scale the offset as well.
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    /**
     * 切合适的图片尺寸。
     * 这里用长宽比计算。
     *
     * @param parameters 相机参数
     * @param w          宽
     * @param h          高
     * @return 返回最优的图片尺寸大小
     */
    public static Camera.Size getOptimalPictureSize(Camera.Parameters parameters, int w, int h) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        // The same 20 px near-match as the preview chooser, checked before any ratio test.
        for (Camera.Size size : sizes) {
            if (size.width < 1000) {
                continue;
            }

            int newX = size.width;
            int newY = size.height;
            int offsetX = Math.abs(w - newX);
            int offsetY = Math.abs(h - newY);
            if (offsetX < 20 && offsetY < 20) {
                return size;
            }
        }

        for (Camera.Size previewSize : sizes) {
            // Exact float equality of ratios with no width floor, e.g. 4000x3000 matches a
            // requested 1600x1200.
            if (previewSize.width*1.0f / previewSize.height == w*1.0f / h) {
                return previewSize;
            }
        }


        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;//用于保存最优的值
        double minDiff = Double.MAX_VALUE;//用于保存最优的差值
        for (Camera.Size size : sizes) {
            int newY = size.height;
            double ratio = (double) size.width / size.height;
            //比例不合适直接continue
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(newY - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(newY - h);
            }
        }
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 获取两点之间的长度
     */
    public static double spacing(float x1, float y1, float x2, float y2) {
        // Euclidean distance, e.g. (0,0) to (3,4) gives 5.
        double pointDistance = Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2);
        return Math.sqrt(pointDistance);
    }

    public static float degree(float px, float py) {
        // Angle of the vector in degrees, between -90 and 90; the signs of px and py cancel, e.g.
        // (1,1) and (-1,-1) both give 45.
        return (float) (Math.atan(py / px) * 180 / Math.PI);
    }

    /**
     * 旋转角度的计算
     */
    public static float angleBetweenPoints(float cx, float cy, float x, float y) {
        // atan2 is given dx before dy, and the result is shifted by 90 and negated, e.g. a point
        // directly right of the centre gives -180 and one directly below it gives -90.
        return (float) -(Math.atan2(x - cx, y - cy) * 180 / Math.PI + 90);
    }

    /**
     * 根据百分比获得alpha值
     *
     * @param percent 0-100
     * @return 0-255
     */
    public static int getAlphaValue255(int percent) {
        float mul = percent * 2.55f;
        // Inverts the percentage, e.g. 0 gives 255, 40 gives 153 and 100 gives 0.
        return (int) (255 - mul);
    }
}
