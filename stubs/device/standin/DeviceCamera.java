/*
 * Stand-in for the camera device under Robolectric: a shadow of android.hardware.Camera that
 * hands takePicture's JPEG callback the scene the host part put before the camera, at the
 * picture size set, and lets the host part deliver that scene as NV21 preview frames, at the
 * preview size set, through the buffer callback.
 */
package standin;

import android.graphics.Bitmap;
import android.hardware.Camera;

import io.dcloud.uniplugin.util.SYUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    private static Bitmap scene;
    private static DeviceCamera live;

    @RealObject
    private Camera camera;
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();

    /** What the camera sees from now on. */
    public static void setScene(Bitmap bitmap) {
        scene = bitmap;
    }

    /** The camera that is open and delivering its preview, or null. */
    public static DeviceCamera live() {
        return live;
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        live = this;
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    @Implementation
    protected void release() {
        super.release();
        if (live == this) {
            live = null;
        }
    }

    /**
     * One preview frame of the scene into the next queued buffer; false when none is queued
     * (a real camera drops that frame too).
     */
    public boolean deliverPreviewFrame() {
        byte[] buffer = isPreviewing() ? buffers.poll() : null;
        if (buffer == null) {
            return false;
        }
        Camera.Size size = getParameters().getPreviewSize();
        Bitmap frame = Bitmap.createScaledBitmap(scene, size.width, size.height, true);
        SYUtils.bitmapToNv21(frame, size.width, size.height, buffer, new int[size.width * size.height]);
        invokePreviewCallback(buffer);
        return true;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createScaledBitmap(scene, size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
