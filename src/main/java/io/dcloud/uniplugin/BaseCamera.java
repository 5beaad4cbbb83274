package io.dcloud.uniplugin;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniComponentProp;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * State, preview buffers, file paths and page events of the camera component.
 */
public abstract class BaseCamera extends UniComponent<FrameLayout> {

    /** Preview callback buffers kept in turn. */
    private static final int CACHE_BUFFER_COUNT = 5;

    protected boolean isPreviewing = false;
    protected boolean isAutoPreview = true;
    protected boolean isRecording = false;
    protected boolean isSave2Album = false;

    /** Facing of the open camera; VideoEncoderThread turns the frames by it. */
    public static int cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
    protected String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    protected boolean autoFocus = true;
    /** Bits per pixel of the preview format. */
    protected int previewFormat;
    protected int frameCount;

    protected String imageFileName;
    protected String imageSavePath;
    protected String videoSavePath;
    /** Format of the album copy of a photo. */
    protected Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.JPEG;

    private byte[][] cacheBuffers;
    private int cacheIndex;

    public BaseCamera(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @UniComponentProp(name = "isSave2Album")
    public void setSave2Album(boolean save2Album) {
        isSave2Album = save2Album;
    }

    /**
     * Fires event to the page with {code, msg}, and the saved file's path for a photo or video.
     */
    protected void backData(String event, int code, String msg) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("code", code);
        detail.put("msg", msg);
        if ("onTakePhotoSuccess".equals(event)) {
            detail.put("path", imageSavePath);
        } else if ("onRecordSuccess".equals(event)) {
            detail.put("path", videoSavePath);
        }
        fireEvent(event, detail);
    }

    protected void initCacheBuffer() {
        cacheBuffers = new byte[CACHE_BUFFER_COUNT][App.previewWidth * App.previewHeight * previewFormat / 8];
        cacheIndex = 0;
    }

    protected byte[] getCacheBuffer() {
        if (cacheBuffers == null) {
            initCacheBuffer();
        }
        byte[] buffer = cacheBuffers[cacheIndex];
        cacheIndex = (cacheIndex + 1) % cacheBuffers.length;
        return buffer;
    }

    protected byte[] getCacheBuffer(int i) {
        if (cacheBuffers == null) {
            initCacheBuffer();
        }
        return cacheBuffers[i];
    }

    protected void destroyCacheBuffer() {
        cacheBuffers = null;
    }

    /**
     * The current shot's file (1 photo, 2 video) in the app's sandbox, made once and kept in App
     * until resetFullPath.
     */
    protected String getFullPath(int type) {
        if (type == 1 && App.imageFullPath == null) {
            App.imageFullPath = newSandBoxFile("lq_img_", ".jpg");
        } else if (type == 2 && App.videoFullPath == null) {
            App.videoFullPath = newSandBoxFile("lq_video_", ".mp4");
        }
        return type == 1 ? App.imageFullPath : App.videoFullPath;
    }

    protected void resetFullPath(int type) {
        if (type == 1) {
            App.imageFullPath = null;
        } else if (type == 2) {
            App.videoFullPath = null;
        }
    }

    private String newSandBoxFile(String prefix, String suffix) {
        File dir = mUniSDKInstance.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = mUniSDKInstance.getContext().getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix).getAbsolutePath();
    }

    /**
     * A click on a watermark: type 1 the text watermark, 2 an image watermark at index.
     */
    public class WaterMarkClickEvent implements View.OnClickListener {
        private final int type;
        private final int index;

        public WaterMarkClickEvent(int type, int index) {
            this.type = type;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Map<String, Object> detail = new HashMap<>();
            detail.put("type", type);
            detail.put("index", index);
            fireEvent("onWaterMarkClick", detail);
        }
    }
}
