/*
 * Provides a uni-app camera component built on the android.hardware.Camera API: it shows a live
 * preview in a SurfaceView, takes photos, records video and overlays watermark views on both. The
 * surface callbacks drive startup: surfaceChanged stores the save size in App's static fields,
 * then asks for the camera, microphone and storage permissions, and startPreview runs only once
 * all three are granted. startPreview opens the camera chosen by cameraType and applies the
 * autoFocus and flashMode settings. Each JS setter for camera side, flash or focus writes its
 * field and then calls startPreview again, which releases and reopens the camera so the new
 * parameters apply. Preview frames reach MediaMuxerThread only while isRecording is set, photos
 * pass through saveImage, and the children of mWaterMarkRootView form the watermark layer for
 * both.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.hjq.permissions.XXPermissions;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.utils.UniLogUtils;
import io.dcloud.feature.uniapp.utils.UniViewUtils;
import io.dcloud.uniplugin.util.FileUtil;
import io.dcloud.uniplugin.util.ImageUtil;
import io.dcloud.uniplugin.util.Utils;
import io.dcloud.uniplugin.view.watermark.image.WaterMark4Image;
import io.dcloud.uniplugin.view.watermark.project.WaterMark4Project;
import io.dcloud.uniplugin.view.watermark.table.WaterMark4Table;
import io.dcloud.uniplugin.view.watermark.tag.WaterMark4Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 摄像机视图插件
 */
public class LuanQingCamera extends BaseCamera implements SurfaceHolder.Callback,Camera.PreviewCallback {

    private SurfaceView surfaceView;
    /**
     * Null whenever no camera is open; stopPreview resets it, and the touch handler, takePhoto and
     * startRecord all test it.
     */
    private Camera camera;
    private SurfaceHolder mHolder;
    private FrameLayout frameLayout;

    /**
     * Static, replaced with a new converter on every surfaceChanged and set to null in
     * onActivityDestroy.
     */
    public static YuvToRgbConverter yuvToRgbConverter;

    /**
     * Created during construction, so the no-argument Handler constructor binds it to the looper
     * of the constructing thread.
     */
    private HideFocusViewHandler hideFocusViewHandler = new HideFocusViewHandler();

    private WaterMark4Tag[] waterMark4Tags;
    private WaterMark4Image[] waterMark4Images;
    /**
     * Container whose child views make up the watermark layer: onPreviewFrame snapshots it into
     * each recorded frame when it has children, and saveImage merges it into photos.
     */
    private RelativeLayout mWaterMarkRootView;

    private View mClickFocusView;

    public LuanQingCamera(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_view,null);

        // frameLayout is the host view handed back to the framework; the preview surface, focus
        // indicator and watermark container are all looked up inside the inflated layout.
        frameLayout = view.findViewById(R.id.mFrameLayout);

        surfaceView = view.findViewById(R.id.mSurfaceView);
        //触屏对焦事件
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // No camera before the preview starts or after it stops: nothing to focus.
                if(camera == null) return false;
                // Normalises the touch to 0..1 of the view and maps it to the camera's -1000..1000
                // area space; a touch at 540 on a 1080-wide view gives x = 0.5 and centerX = 0.
                float x = event.getX() / surfaceView.getWidth();
                float y = event.getY() / surfaceView.getHeight();
                int centerX = (int) (x * 2000 - 1000);
                int centerY = (int) (y * 2000 - 1000);
                Rect touchRect = new Rect();
                // The area is a 200-unit square around that centre, clamped to the legal range; a
                // touch at the left edge gives centerX -1000 and a rect from -1000 to -900.
                touchRect.left = Math.max((centerX - 100), -1000);
                touchRect.top = Math.max((centerY - 100), -1000);
                touchRect.right = Math.min((centerX + 100), 1000);
                touchRect.bottom = Math.min((centerY + 100), 1000);
                //更新聚焦View的位置
                int focusViewSize = UniViewUtils.dip2px(80);
                int focusX = (int) (event.getX() );
                // Adding v.getY() moves from surface coordinates to the parent's, where the
                // indicator lives; negative values are clamped to 0 before the 80dp indicator is
                // centred on the point.
                int focusY = (int) (event.getY() + v.getY());
                focusX = focusX <= 0 ? 0 : focusX;
                focusY = focusY <= 0 ? 0 : focusY;
                mClickFocusView.setVisibility(View.VISIBLE);
                mClickFocusView.setX(focusX - focusViewSize/2);
                mClickFocusView.setY(focusY - focusViewSize/2);
                if(hideFocusViewHandler != null){
                    // Hides the focus indicator about one second after the touch.
                    hideFocusViewHandler.sendEmptyMessageDelayed(1,1000);
                }
                // Weight 1000 is the top of the 1..1000 range that Camera.Area accepts.
                final Camera.Area touchArea = new Camera.Area(touchRect, 1000);
                final Camera.Parameters mParameters = camera.getParameters();
                List<Camera.Area> meteringList = new ArrayList<>();
                List<Camera.Area> focusList = new ArrayList<>();
                // The touched area is added to both lists only when the device reports
                // metering-area support; otherwise both lists stay empty when they are applied.
                if(mParameters.getMaxNumMeteringAreas() > 0) {
                    meteringList.add(touchArea);
                    focusList.add(touchArea);
                }
                mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mParameters.setFocusAreas(focusList);
                mParameters.setMeteringAreas(meteringList);
                try {
                    // A focus cycle still running is cancelled before the new mode and areas are
                    // applied, and a single auto-focus pass then runs on the touched area; camera
                    // exceptions are swallowed.
                    camera.cancelAutoFocus();
                    camera.setParameters(mParameters);
                    //对焦
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            UniLogUtils.e("开始对焦：" + success);
                            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            camera.setParameters(mParameters);
                        }
                    });
                }catch (Exception e){

                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
        mClickFocusView = view.findViewById(R.id.mClickFocusView);
        mWaterMarkRootView = view.findViewById(R.id.mWaterMarkRootView);

        // Registers this component for the surface callbacks; the null check keeps it from being
        // added twice.
        if(mHolder == null){
            mHolder = surfaceView.getHolder();
            mHolder.addCallback(this);
        }

        UniLogUtils.e("原生相机插件预览视图生命周期：initComponentHostView");
        return frameLayout;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mHolder is normally set in initComponentHostView already; this branch covers the case
        // where it is still null.
        if(mHolder == null) {
            mHolder = holder;
            holder.addCallback(this);
        }
        UniLogUtils.e("原生相机插件预览视图生命周期：surfaceCreated w=" + App.saveWidth + " h=" + App.saveHeight);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Heights 1081 to 1089 snap down to 1080 and 1921 to 1929 to 1920, widths 1081 to 1089 to
        // 1080; 1085 becomes 1080 while 2000 is kept. The second line starts from the first line's
        // result.
        App.saveHeight = height > 1080 && height <= 1089 ? 1080 : height;
        App.saveHeight = height > 1920 && height <= 1929 ? 1920 : App.saveHeight;
        App.saveWidth = width > 1080 && width <= 1089 ? 1080 : width;
        LogUtils.e("保存的高度 转移角度："+ App.saveHeight);
        App.windowWidth = UniViewUtils.getWeexWidth(mUniSDKInstance.getInstanceId());
        App.windowHeight = UniViewUtils.getUniHeight(mUniSDKInstance.getInstanceId());

        yuvToRgbConverter = new YuvToRgbConverter(mUniSDKInstance.getContext());

        // surfaceChanged can fire several times; the preview is started, through the permission
        // request, only when not already running, and onActivityPause clears the flag so a later
        // surface change restarts it.
        if(!isPreviewing){
            checkPermission();
        }
        UniLogUtils.e("原生相机插件预览视图生命周期：surfaceChanged -- isPreviewing："+ isPreviewing + "  isAutoPreview：" + isAutoPreview);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording is stopped before the camera is released, so the muxer is closed while the
        // frame source still exists.
        if(isRecording){
            stopRecord();
        }
        stopPreview();
        UniLogUtils.e("原生相机插件预览视图生命周期：surfaceDestroyed");
    }


    /**
     * 设置图片类水印
     */
    @UniJSMethod
    public void setImageWaterMark(List<Map<String,Object>> data){
        try {
            // Each call replaces the whole set: old image views are removed first, and if removal
            // throws the method returns without adding new ones.
            if(waterMark4Images != null && waterMark4Images.length > 0){
                for(int i=0; i<waterMark4Images.length; i++){
                    if(waterMark4Images[i] != null) mWaterMarkRootView.removeView(waterMark4Images[i]);
                }
                waterMark4Images = null;
            }
        }catch (Exception e){
            return;
        }
        // Null or empty data therefore only clears the image watermarks.
        if(data == null || data.size() == 0) return;
        waterMark4Images = new WaterMark4Image[data.size()];
        for(int i=0; i<data.size(); i++){
            waterMark4Images[i] = new WaterMark4Image(mUniSDKInstance.getContext());
            // Each view is tagged with its index and given a click event carrying type 2 and that
            // index; it is attached to the layer before updateData receives its entry.
            waterMark4Images[i].setTag(i);
            waterMark4Images[i].setOnClickListener(new WaterMarkClickEvent(2,i));
            mWaterMarkRootView.addView(waterMark4Images[i]);
            waterMark4Images[i].updateData(data.get(i));
        }
    }

    /**
     * 设置表格类的水印
     */
    @UniJSMethod
    public void setTableWaterMark(Map<String, Object> data){
        // Empty data removes the view returned by WaterMark4Table.newInstance from the watermark
        // layer.
        if(data == null || data.isEmpty()){
            mWaterMarkRootView.removeView(WaterMark4Table.newInstance(mUniSDKInstance.getContext()));
            return;
        }
        WaterMark4Table table = WaterMark4Table.newInstance(mUniSDKInstance.getContext());
        table.setTag(table.getWaterMarkName());
        // The table is added only when no child already carries its name tag, so repeated calls do
        // not add a second table under that name.
        WaterMark4Table hasTable = (WaterMark4Table) mWaterMarkRootView.findViewWithTag(table.getWaterMarkName());
        if(hasTable == null) mWaterMarkRootView.addView(table);
        table.updateData(data);
    }

    /**
     * 设置文本类水印
     */
    @UniJSMethod
    public void setTextWaterMark(Map<String,Object> data){
        if(data == null || data.isEmpty()){
            //删除不用的水印布局
            mWaterMarkRootView.removeView(WaterMark4Project.newInstance(mUniSDKInstance.getContext()));
            return;
        }
        WaterMark4Project project = WaterMark4Project.newInstance(mUniSDKInstance.getContext());
        project.setTag(project.getWaterMarkName());
        // Same lookup by name tag as the table; the click event (type 1, index 0) is attached only
        // when the view is first added.
        WaterMark4Project hasView = (WaterMark4Project) mWaterMarkRootView.findViewWithTag(project.getWaterMarkName());
        if(hasView == null){
            mWaterMarkRootView.addView(project);
            project.setOnClickListener(new WaterMarkClickEvent(1,0));
        }
        project.updateData(data);
    }

    /**
     * 保存图片
     * @param data
     */
    public void saveImage(byte[] data){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // decodeByteArray returns null for undecodable data; the exception this causes on the
            // next use is caught below and reported as code 2004.
            Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            Matrix matrix = new Matrix();
            // Landscape or square output is turned upright by a 90-degree rotation.
            if(photo.getWidth() >= photo.getHeight()){
                matrix.postRotate(90);
            }

            // The pre-rotation height becomes the width after turning, so it is scaled to
            // App.saveWidth; a 4000x3000 photo with saveWidth 1080 uses ratio 0.36 and ends at
            // 1080x1440.
            if(photo.getHeight() > App.saveWidth) {
                float ratio = App.saveWidth * 1f / photo.getHeight();
                matrix.postScale(ratio, ratio);
            }
            Bitmap bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);

            Matrix mirrorMatrix = new Matrix();
            // 前置，翻转
            if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // For the front camera the y scale of -1 flips the image vertically.
                mirrorMatrix.postScale(1, -1);
            }
            // Crops from the top-left corner to at most saveWidth by saveHeight; with saveHeight
            // 1920 the 1080x1440 example is kept whole.
            Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.min(App.saveWidth, bitmap.getWidth()), Math.min(App.saveHeight, bitmap.getHeight()), mirrorMatrix, true);

            // The watermark layer is merged into the photo before either save path runs.
            ImageUtil.mergeWaterMark2Photo(finalBitmap, mWaterMarkRootView);

            imageFileName = "lq_img_" + System.currentTimeMillis();

            // Without album saving the image goes to the app sandbox and the method returns early;
            // otherwise the store call is picked by API level, 29 being Android 10.
            if (!isSave2Album) {
                imageSavePath = FileUtil.saveSandBox(finalBitmap);
                backData("onTakePhotoSuccess",200,"拍照成功，图片保存成功！");
                return;
            }else{
                if (Build.VERSION.SDK_INT < 29) {
                    imageSavePath = FileUtil.saveFileUnderAndroidQ(mUniSDKInstance.getContext(), finalBitmap, imageFileName,
                            imageFormat, imageSavePath);
                } else { //Android 10
                    imageSavePath = FileUtil.saveFileOnAndroidQ(mUniSDKInstance.getContext(), imageSavePath, imageFileName,
                            finalBitmap);
                }
            }

            backData("onTakePhotoSuccess",200,"拍照成功，图片保存成功！");

            finalBitmap.recycle();
        } catch (Exception e) {
            UniLogUtils.e("拍照保存出现异常：" + e.toString());
            backData("onReceiveInfo",2004,"拍照图片保存失败:[" + e.toString() + "]");
            e.printStackTrace();
        }
    }

    /**
     * 动态申请录音   存储权限   摄像机权限
     */
    public void checkPermission(){
        // The preview starts only when every requested permission is granted; a partial grant
        // leaves the camera closed and only logs the result.
        XXPermissions.with(mUniSDKInstance.getContext())
                .permission(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE).request((permissions, all) -> {
            UniLogUtils.e("权限--->" + all + "  " + permissions.toString());
            if(all){
                startPreview();
            }
        });
    }

    /**
     * 摄像机视频帧回调数据
     * @param data  视频帧数据
     * @param camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With setPreviewCallbackWithBuffer the camera drops frames when no buffer is queued, so
        // each callback returns one; outside recording the frame is discarded and
        // getCacheBuffer(0) is queued instead.
        if(!isRecording){
            camera.addCallbackBuffer(getCacheBuffer(0));
            return;
        }
        if(data != null){
            // While recording, the frame goes to MediaMuxerThread with a snapshot of the watermark
            // layer, or null when the layer has no children; a null frame queues no new buffer.
            MediaMuxerThread.addVideoFrameData(data, mWaterMarkRootView.getChildCount() > 0 ? ImageUtil.viewToBitmap4Video(mWaterMarkRootView) : null);
            camera.addCallbackBuffer(getCacheBuffer());
        }
    }

    /**
     * 主动停止预览
     */
    private void stopPreview() {
        if(isPreviewing) isPreviewing = false;
        if (camera != null) {
            // The callback is cleared before release so no further frame reaches onPreviewFrame
            // for this camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            UniLogUtils.e("原生相机插件 停止预览：stopPreview");
        }
    }

    /**
     * 打开摄像头进行预览
     */
    private void startPreview() {

        // Releasing any open camera first lets every setter reopen it with the current cameraType,
        // focus and flash settings.
        stopPreview();
        isPreviewing = true;

        camera = Camera.open(cameraType);
        // Rotates the displayed preview 90 degrees for portrait layout.
        camera.setDisplayOrientation(90);

        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);

        // The chosen size is stored in App's static fields and drives the view height, preview
        // size and picture size set below.
        Camera.Size previewSize = Utils.getOptimalSizeByBest(params, App.saveHeight, App.saveWidth);
        App.previewWidth = previewSize.width;
        App.previewHeight = previewSize.height;

        // Preference order is continuous video, then continuous picture, then auto; if none is
        // supported, or autoFocus is off, the camera keeps its default mode.
        if(autoFocus) {
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        params.setRecordingHint(true);

        //闪光灯设置
        if(cameraType == Camera.CameraInfo.CAMERA_FACING_BACK){
            // Flash mode is applied only to the back camera.
            params.setFlashMode(flashMode);
        }

        //设置预览视图宽高比例
        RelativeLayout.LayoutParams para;
        para = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        //预览高度  = 屏幕宽度 * （预览图片宽度  / 预览图片高度）
        para.height = ScreenUtils.getAppScreenWidth() * App.previewWidth / App.previewHeight;
        surfaceView.setLayoutParams(para);

        params.setPreviewSize(App.previewWidth, App.previewHeight);

        Camera.Size pictureSize = Utils.getOptimalPictureSize(params, App.previewWidth, App.previewHeight);
        params.setPictureSize(pictureSize.width, pictureSize.height);

        try {
            // getBitsPerPixel yields 12 for NV21; the value is stored before initCacheBuffer runs.
            previewFormat = ImageFormat.getBitsPerPixel(params.getPreviewFormat());
            camera.setParameters(params);
            camera.setPreviewDisplay(mHolder);
            // A buffer has to be queued before the buffered callback and startPreview, or the
            // camera has nowhere to put frames and drops them.
            initCacheBuffer();
            camera.addCallbackBuffer(getCacheBuffer());
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            UniLogUtils.e("摄像头模式发生异常：" + e.toString());
            // Clearing the flag makes takePhoto refuse, and lets the next surfaceChanged or
            // startPreviewByUser try again.
            isPreviewing = false;
        }
    }

    /**
     * 拍照
     */
    @UniJSMethod
    public void takePhoto(){
        // takePhoto requires isPreviewing, not merely an open camera; code 400 tells the caller to
        // start the preview first.
        if(!isPreviewing){
            backData("onReceiveInfo",400,"请先开启预览，自动模式下插件会自行控制，手动模式下需自行调用startPreviewByUser()方法");
            return;
        }
        if(camera != null){
            // getFullPath(1) runs before capture and resetFullPath(1) after saving, bracketing the
            // path used for this shot.
            getFullPath(1);
            Camera.ShutterCallback shutterCallback = () -> {
                backData("onReceiveInfo",200,"拍照快门已按下");
                Log.d("照相", "按下快门");
            };
            Camera.PictureCallback callback = (data, camera1) -> {
                backData("onReceiveInfo",200,"拍照的相片数据已经收到，等待进行保存处理保存");
                //完成拍照后，重新启动预览
                camera1.startPreview();
                saveImage(data);
                resetFullPath(1);
                Log.d("照相","拍照了");
            };
            // No raw callback is given; only the JPEG callback receives image data.
            camera.takePicture(shutterCallback,null,callback);
        }
    }

    /**
     * 开始录像
     */
    @UniJSMethod
    public void startRecord(){
        // Frames come from the camera, so like takePhoto it refuses until a camera is open.
        if(camera == null){
            backData("onReceiveInfo",400,"请先开启预览，自动模式下插件会自行控制，手动模式下需自行调用startPreviewByUser()方法");
            return;
        }
        // Buffers and frame count are reset before the muxer starts, and isRecording is set last
        // so onPreviewFrame forwards no frame before the muxer runs.
        initCacheBuffer();
        frameCount = 0;
        camera.addCallbackBuffer(getCacheBuffer());
        backData("onReceiveInfo",200,"开始录像");
        getFullPath(2);
        MediaMuxerThread.startMuxer();
        isRecording = true;
    }

    /**
     * 结束录像
     */
    @UniJSMethod
    public void stopRecord() {
        // Clearing isRecording first stops onPreviewFrame from forwarding frames before buffers
        // are destroyed and the muxer stops.
        isRecording = false;
        destroyCacheBuffer();
        MediaMuxerThread.stopMuxer();
        // The path is read through getFullPath(2) before resetFullPath(2), so videoSavePath keeps
        // the finished file's path.
        videoSavePath = getFullPath(2);
        resetFullPath(2);
        backData("onRecordSuccess",200,"录制视频保存成功！");
    }

    /**
     * 开启自动对焦
     */
    @UniJSMethod
    public void openAutoFocus(){
        // Focus settings are only applied inside startPreview, so the camera is reopened to use
        // the new value; the same holds for the setters below.
        autoFocus = true;
        startPreview();
        backData("onReceiveInfo",200,"设置为自动对焦");
    }

    /**
     * 关闭自动对焦
     */
    @UniJSMethod
    public void closeAutoFocus(){
        autoFocus = false;
        startPreview();
        backData("onReceiveInfo",200,"关闭自动对焦");
    }

    /**
     * 打开前置摄像头
     */
    @UniJSMethod
    public void openFront(){
        cameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
        startPreview();
        backData("onReceiveInfo",200,"打开前置摄像头");
    }

    /**
     * 打开后置摄像头
     */
    @UniJSMethod
    public void openBack(){
        cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
        startPreview();
        backData("onReceiveInfo",200,"打开后置摄像头");
    }

    /**
     * 开启拍照闪光灯
     */
    @UniJSMethod
    public void openFlash(String mode){
        // A null mode falls back to FLASH_MODE_ON.
        flashMode = mode == null ? Camera.Parameters.FLASH_MODE_ON : mode;
        startPreview();
        backData("onReceiveInfo",200,"开启拍照时的闪光灯类型：" + flashMode);
    }

    /**
     * 关闭拍照闪光灯
     */
    @UniJSMethod
    public void closeFlash(){
        flashMode = Camera.Parameters.FLASH_MODE_OFF;
        startPreview();
        backData("onReceiveInfo",200,"关闭拍照时的闪光灯");
    }

    /**
     * 手动预览模式：用户主动开启预览
     */
    @UniJSMethod
    public void startPreviewByUser(){
        // Preview begins asynchronously once permissions are granted, so this message is sent
        // before the camera is actually open.
        if(!isPreviewing){
            checkPermission();
            backData("onReceiveInfo",200,"手动预览模式：自动申请所需权限并在授权后启动预览");
        }else{
            backData("onReceiveInfo",200,"当前已是预览状态，无需重复开启");
        }
    }

    /**
     * 手动预览模式：用户主动停止预览
     */
    @UniJSMethod
    public void stopPreviewByUser(){
        if(isPreviewing){
            stopPreview();
            backData("onReceiveInfo",200,"手动预览模式：用户主动停止预览");
        }else{
            backData("onReceiveInfo",200,"当前不是预览状态，无需停止预览");
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        UniLogUtils.e("原生相机插件生命周期：onActivityResume");
        backData("onReceiveInfo",200,"组件生命周期 onActivityResume");
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Only the flag is cleared here; the camera is released in surfaceDestroyed, and the
        // cleared flag lets the next surfaceChanged restart the preview.
        isPreviewing = false;

        UniLogUtils.e("原生相机插件生命周期：onActivityPause");
        backData("onReceiveInfo",200,"组件生命周期 onActivityPause");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        isPreviewing = false;
        // Teardown order: watermark views, any running recording, the touch listener and surface
        // callback, then the camera, the frame buffers and the shared converter.
        if(mWaterMarkRootView != null){
            mWaterMarkRootView.removeAllViews();
        }
        if(isRecording){
            stopRecord();
        }

        UniLogUtils.e("原生相机插件生命周期：onActivityDestroy");
        backData("onReceiveInfo",200,"组件生命周期 onActivityDestroy");

        if(surfaceView != null) surfaceView.setOnTouchListener(null);

        if(mHolder != null) mHolder.removeCallback(this);

        stopPreview();
        destroyCacheBuffer();
        yuvToRgbConverter = null;
    }

    /**
     * Hides the touch-focus indicator; it returns when the instance or its context is gone, and
     * posts the hiding to the UI thread through the context cast to Activity.
     */
    private class HideFocusViewHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mUniSDKInstance == null || mUniSDKInstance.getContext() == null) return;
            ((Activity)mUniSDKInstance.getContext()).runOnUiThread(() -> {
                if(mClickFocusView != null) mClickFocusView.setVisibility(View.GONE);
            });
        }
    }
}
