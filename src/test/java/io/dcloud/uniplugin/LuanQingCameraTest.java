/*
 * Robolectric tests that drive the camera component through Host the way a page would, then check
 * what it sent back. Each test builds a host from page JSON, calls component methods by name, and
 * reads host.events, where each entry pairs an event name with a detail map. DeviceCamera shadows
 * the camera, so pictures and preview frames come from a set scene at the sizes the component
 * chose. The tests check camera parameters, saved photo pixels, recorded frame bytes, focus taps
 * and lifecycle teardown. BaseCamera.cameraType is static state shared across hosts, so start
 * resets it before each new host.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;

import io.dcloud.uniplugin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.DeviceCamera;

/**
 * At xxhdpi (3 px per dp), 360x640 dp gives a 1080x1920 px screen, which is the save size the
 * first test expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DeviceCamera.class)
public class LuanQingCameraTest {

    /** A 200 px red square at the watermark layer's top left. */
    static final String RED_MARK = "[{\"base64\":\"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGN4wMyAFWEXHbQSAGUSOMFrQHcDAAAAAElFTkSuQmCC\","
            + "\"width\":200,\"height\":200,\"borderWidth\":0,\"positionHorizontal\":\"left\",\"positionVertical\":\"top\"}]";

    Host host;
    LuanQingCamera camera;

    /** The host with a fresh component, as the runtime makes it for a new page. */
    static Host start(String page) throws Exception {
        // Without this reset, a test that called openFront would leave the next host on the front
        // camera, and the checks for camera id 0 would fail.
        BaseCamera.cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
        return new Host(JSON.parseObject(page), null);
    }

    void open(String page) throws Exception {
        host = start(page);
        camera = (LuanQingCamera) host.component;
    }

    /**
     * fromEnd 0 is the newest event. With three events, detail(1) reads index 1, the middle one.
     */
    Map<?, ?> detail(int fromEnd) {
        return (Map<?, ?>) host.events.get(host.events.size() - 1 - fromEnd)[1];
    }

    Camera device() {
        // The component's private camera field is null whenever no device is open, and the tests
        // use that to tell open from closed.
        return ReflectionHelpers.getField(camera, "camera");
    }

    static Bitmap decode(String path) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Each channel may differ by up to 39 because JPEG compression and scaling shift colours. The
     * message holds the point and the raw pixel in hex.
     */
    static void assertColor(Bitmap bitmap, int x, int y, int r, int g, int b) {
        int pixel = bitmap.getPixel(x, y);
        String at = x + "," + y + " " + Integer.toHexString(pixel);
        assertTrue(at, Math.abs(Color.red(pixel) - r) < 40 && Math.abs(Color.green(pixel) - g) < 40 && Math.abs(Color.blue(pixel) - b) < 40);
    }

    @Test
    public void previewStartsWithTheChosenSettingsOnlyWhenAllPermissionsAreGranted() throws Exception {
        // An empty page denies nothing, so every permission is granted and the preview starts at
        // once.
        open("{}");
        assertEquals(1080, App.saveWidth);
        assertEquals(1920, App.saveHeight);
        Camera.Parameters params = device().getParameters();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(640, params.getPreviewSize().width);
        assertEquals(320, params.getPictureSize().width);
        assertEquals("auto", params.getFocusMode());
        assertEquals("off", params.getFlashMode());
        // deliverPreviewFrame returns false when no buffer is queued. A second frame therefore
        // proves the component queued a buffer again after the first.
        assertTrue(DeviceCamera.live().deliverPreviewFrame());
        assertTrue(DeviceCamera.live().deliverPreviewFrame());

        // With RECORD_AUDIO refused no device is opened, and takePhoto answers code 400 instead of
        // taking a picture.
        open("{\"deny\":[\"android.permission.RECORD_AUDIO\"]}");
        assertNull(device());
        host.call("takePhoto");
        assertEquals(400, detail(0).get("code"));
    }

    @Test
    public void takePhotoSavesTheTurnedSceneWithItsWatermarks() throws Exception {
        open("{}");
        host.call("setImageWaterMark", JSON.parseArray(RED_MARK));
        host.call("takePhoto");
        // Exactly three events are expected: onReceiveInfo, a code 200 detail, then
        // onTakePhotoSuccess carrying the saved path.
        assertEquals(3, host.events.size());
        assertEquals("onReceiveInfo", host.events.get(0)[0]);
        assertEquals(200, detail(1).get("code"));
        assertEquals("onTakePhotoSuccess", host.events.get(2)[0]);
        Bitmap photo = decode((String) detail(0).get("path"));
        // The 320 px wide picture comes back 240 wide and 320 high, so it was turned a quarter
        // before saving.
        assertEquals(240, photo.getWidth());
        assertEquals(320, photo.getHeight());
        // The 200 px mark at the top left covers point 20,20.
        assertColor(photo, 20, 20, 224, 3, 0);       // watermark
        assertColor(photo, 10, 200, 60, 150, 60);    // ground, turned to the left
        assertColor(photo, 180, 240, 250, 210, 60);  // sun
        assertColor(photo, 180, 80, 120, 180, 240);  // sky

        host.call("openFront");
        host.call("takePhoto");
        photo = decode((String) detail(0).get("path"));
        // The sun, which the back camera put low in the picture, now shows at a point that was
        // sky, because the front picture is mirrored.
        assertColor(photo, 180, 80, 250, 210, 60);   // mirrored
    }

    @Test
    public void album2PhotosGoToMediaStoreAndUndecodableDataAnswers2004() throws Exception {
        open("{\"props\":{\"isSave2Album\":true}}");
        host.call("takePhoto");
        assertEquals(detail(0).toString(), "onTakePhotoSuccess", host.events.get(2)[0]);
        // With isSave2Album the photo goes to the MediaStore, so the path is a content URI, not a
        // file path.
        assertTrue(((String) detail(0).get("path")).startsWith("content://media/external/images/media/"));

        // Three bytes decode to no image, and the component answers code 2004.
        camera.saveImage(new byte[]{1, 2, 3});
        assertEquals(2004, detail(0).get("code"));
    }

    @Test
    public void settingsReopenTheCameraWithTheNewSetting() throws Exception {
        open("{}");
        // The cast makes the varargs call pass one null argument rather than a null array.
        host.call("openFlash", (Object) null);
        assertEquals("on", device().getParameters().getFlashMode());
        host.call("closeFlash");
        assertEquals("off", device().getParameters().getFlashMode());
        host.call("openFront");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        host.call("openBack");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera before = device();
        host.call("closeAutoFocus");
        // A different Camera object shows that changing focus mode closed the device and opened a
        // new one.
        assertNotSame(before, device());
        host.call("openAutoFocus");
        // Six setting calls give six events, and the loop requires code 200 in each.
        assertEquals(6, host.events.size());
        for (Object[] event : host.events) {
            assertEquals(200, ((Map<?, ?>) event[1]).get("code"));
        }
    }

    @Test
    public void manualPreviewStartsAndStopsOnceEach() throws Exception {
        open("{}");
        host.call("startPreviewByUser");
        assertEquals("当前已是预览状态，无需重复开启", detail(0).get("msg"));
        host.call("stopPreviewByUser");
        // Stopping the preview by hand releases the device, and a second stop only answers a
        // message.
        assertNull(device());
        host.call("stopPreviewByUser");
        assertEquals("当前不是预览状态，无需停止预览", detail(0).get("msg"));
        // A tap with no open camera must not fail, since there is nothing to focus.
        host.tap(540, 168 + 1080); // no camera to focus
        host.call("startRecord");
        // Recording needs a live preview, so it answers 400 here.
        assertEquals(400, detail(0).get("code"));
        host.call("startPreviewByUser");
        assertNotNull(device());
        assertEquals("手动预览模式：自动申请所需权限并在授权后启动预览", detail(0).get("msg"));
    }

    @Test
    public void aTapFocusesThereAndShowsTheFocusViewForASecond() throws Exception {
        open("{}");
        View surface = host.activity.findViewById(R.id.mSurfaceView);
        // At a 4:3 preview, 1080 px wide gives 1080 * 4 / 3 = 1440 px high.
        assertEquals(1440, surface.getHeight());
        host.tap(540, 168 + 1080); // screen px: the preview starts below the 168 px action bar
        Camera.Parameters params = device().getParameters();
        // The tap is at x 540 of 1080 and y 1080 of 1440, which is 0.5 and 0.75. On the camera's
        // -1000..1000 area range these map to 0 and 500, and the 200-wide square is centred there.
        assertEquals(new Rect(-100, 400, 100, 600), params.getFocusAreas().get(0).rect);
        assertEquals(1, params.getMeteringAreas().size());
        View focus = host.activity.findViewById(R.id.mClickFocusView);
        assertEquals(View.VISIBLE, focus.getVisibility());
        // 1100 ms is just past the one second the focus view stays shown.
        host.idle(1100);
        assertEquals(View.GONE, focus.getVisibility());
    }

    @Test
    public void aRecordingWritesEachFrameWithItsWatermark() throws Exception {
        open("{}");
        host.call("setImageWaterMark", JSON.parseArray(RED_MARK));
        host.call("startRecord");
        assertEquals(5, host.frames(5));
        host.call("stopRecord");
        assertEquals("onRecordSuccess", host.events.get(host.events.size() - 1)[0]);
        byte[] video = Files.readAllBytes(new File((String) detail(0).get("path")).toPath());
        // AvcEncoder copies each frame as its sample, so the file is the raw frames. 640 * 480 * 3
        // / 2 = 460800 bytes each, times 5.
        assertEquals(5 * 640 * 480 * 3 / 2, video.length);
        // the camera picture is black under Robolectric; the red watermark (Y 75) stands in it
        assertEquals(75, video[10 * 480 + 10] & 0xff, 3);
        // Row 600, column 400 lies outside the mark. Y 16 is black by the BT.601 formula: (0 +
        // 128) >> 8 + 16.
        assertEquals(16, video[600 * 480 + 400] & 0xff, 3);
        assertTrue(host.frames(2) == 2); // preview frames still flow
    }

    @Test
    public void theLifecycleIsAnsweredStopEndsRecordingAndCameraAndDestroyAlsoWatermarks() throws Exception {
        open("{}");
        host.call("startRecord");
        host.lifecycle("pause");
        assertFalse(camera.isPreviewing);
        assertEquals("组件生命周期 onActivityPause", detail(0).get("msg"));
        host.lifecycle("stop");
        // Stop ends the recording with onRecordSuccess and releases the device, while pause only
        // halted the preview.
        assertEquals("onRecordSuccess", host.events.get(host.events.size() - 1)[0]);
        assertFalse(camera.isRecording);
        assertNull(device());
        host.lifecycle("start");
        assertNotNull(device());
        host.lifecycle("resume");
        assertEquals("组件生命周期 onActivityResume", detail(0).get("msg"));
        host.call("setImageWaterMark", JSON.parseArray(RED_MARK));
        host.call("startRecord");
        host.lifecycle("destroy");
        // Second to last, because the destroy lifecycle message follows the recording's success
        // event.
        assertEquals("onRecordSuccess", host.events.get(host.events.size() - 2)[0]);
        assertEquals("组件生命周期 onActivityDestroy", detail(0).get("msg"));
        assertFalse(camera.isRecording);
        assertNull(device());
        // Destroy also removes the watermark views the page set.
        assertEquals(0, ((RelativeLayout) ReflectionHelpers.getField(camera, "mWaterMarkRootView")).getChildCount());
        SurfaceView surface = host.activity.findViewById(R.id.mSurfaceView);
        // The surface holder must keep no callback, so no later surface change reaches the
        // destroyed component.
        assertTrue(shadowOf(surface).getFakeSurfaceHolder().getCallbacks().isEmpty());
    }
}
