package io.dcloud.uniplugin.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import io.dcloud.uniplugin.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the photos: into the app's sandbox, or into the public Pictures album.
 */
public class FileUtil {

    /**
     * Writes the photo as JPEG to the current photo file (BaseCamera.getFullPath(1)).
     */
    public static String saveSandBox(Bitmap bitmap) throws IOException {
        String path = App.imageFullPath;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return path;
    }

    /**
     * Before Android 10: the photo as a file in the public Pictures folder, then a media scan.
     * path is what the photo's path held before; the album folder does not depend on it.
     */
    public static String saveFileUnderAndroidQ(Context context, Bitmap bitmap, String name,
                                               Bitmap.CompressFormat format, String path) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    /**
     * From Android 10: the photo through MediaStore into Pictures; returns its content uri.
     */
    public static String saveFileOnAndroidQ(Context context, String path, String name, Bitmap bitmap) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("MediaStore refused " + name);
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri.toString();
    }
}
