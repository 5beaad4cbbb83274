package io.dcloud.uniplugin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodec;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniComponentProp;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.uniplugin.App;
import io.dcloud.uniplugin.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.AvcEncoder;
import standin.DeviceCamera;

/**
 * The host's part, as the uni-app runtime plays it, under Robolectric: it makes the page's
 * component from package.json, puts its view into an Activity, lets the user answer the
 * permissions, reports the surface and then runs the page's steps.
 */
public class Host {

    public static final String[] PERMISSIONS = {"android.permission.CAMERA",
            "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public final ActivityController<Activity> controller;
    public final Activity activity;
    public final UniComponent<?> component;
    /** Every event that the component fired, as name, then detail. */
    public final List<Object[]> events = new ArrayList<>();
    private final SensorManager sensors;
    private boolean resumed = true;
    private boolean stopped = false;

    /**
     * page: optional "props" (component properties) and "deny" (permissions the user denies);
     * listener sees each event as it comes.
     */
    public Host(JSONObject page, UniSDKInstance.EventListener listener) throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        DeviceCamera.setScene(scene());
        JSONArray deny = page.getJSONArray("deny");
        for (String permission : PERMISSIONS) {
            if (deny == null || !deny.contains(permission)) {
                shadowOf(activity.getApplication()).grantPermissions(permission);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(permission);
            }
        }

        UniSDKInstance instance = new UniSDKInstance(activity);
        instance.setEventListener((type, detail) -> {
            events.add(new Object[]{type, detail});
            if (listener != null) listener.onEvent(type, detail);
        });
        component = (UniComponent<?>) Class.forName(componentClass("luanqing-camera"))
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(instance, new AbsVContainer(), new AbsComponentData());
        JSONObject props = page.getJSONObject("props");
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && props != null && props.containsKey(prop.name())) {
                method.invoke(component, (Object) JSON.parseObject(JSON.toJSONString(props.get(prop.name())), method.getGenericParameterTypes()[0]));
            }
        }
        activity.setContentView(component.createView());
        idle(0);

        showSurface();
        AvcEncoder.register(Math.max(1, App.previewWidth * App.previewHeight * 3 / 2));
        MediaCodec.createEncoderByType("video/avc").release(); // loads the codec before a recording needs it
        idle(0);
    }

    /** Reports the surface as Android does when the view shows: created, then changed at the screen size. */
    private void showSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        View screen = activity.getWindow().getDecorView();
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
    }

    private ShadowSurfaceView.FakeSurfaceHolder surfaceHolder() {
        SurfaceView surfaceView = activity.findViewById(R.id.mSurfaceView);
        return shadowOf(surfaceView).getFakeSurfaceHolder();
    }

    /** The component class that package.json registers under name. */
    static String componentClass(String name) throws IOException {
        JSONObject plugin = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), "UTF-8"));
        for (Object item : plugin.getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins")) {
            JSONObject entry = (JSONObject) item;
            if ("component".equals(entry.getString("type")) && name.equals(entry.getString("name"))) {
                return entry.getString("class");
            }
        }
        throw new IOException("no component " + name + " in package.json");
    }

    /** A JavaScript call by method name; args as fastjson hands them. */
    public void call(String name, Object... args) throws Exception {
        for (Method method : component.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Object[] given = new Object[method.getParameterCount()];
                System.arraycopy(args, 0, given, 0, Math.min(args.length, given.length));
                method.invoke(component, given);
                idle(0);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** n preview frames, at 30 a second; returns how many the camera delivered. */
    public int frames(int n) throws InterruptedException {
        int delivered = 0;
        for (int i = 0; i < n; i++) {
            Thread.sleep(i == 0 ? 500 : 33);
            DeviceCamera camera = DeviceCamera.live();
            if (camera != null && camera.deliverPreviewFrame()) delivered++;
            idle(0);
        }
        return delivered;
    }

    /** A tap at screen x, y (px), through the Activity's window to the view on top there. */
    public void tap(float x, float y) {
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** The device turned to orientation degrees, as its accelerometer tells it. */
    public void turn(int orientation) {
        double angle = Math.toRadians(90 - orientation);
        float[] values = {(float) (-9.81 * Math.cos(angle)), (float) (9.81 * Math.sin(angle)), 0};
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
        idle(0);
    }

    /**
     * pause, stop, start, resume or destroy of the Activity, forwarded to the component as uni-app
     * does; stop (after a pause) reports surfaceDestroyed and start reports the surface again, as
     * Android does when the page goes to the background and comes back.
     */
    public void lifecycle(String step) {
        if ("pause".equals(step) && resumed) {
            controller.pause();
            component.onActivityPause();
            resumed = false;
        } else if ("stop".equals(step) && !stopped) {
            lifecycle("pause");
            controller.stop();
            stopped = true;
            ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        } else if ("start".equals(step) && stopped) {
            controller.restart();
            stopped = false;
            showSurface();
        } else if ("resume".equals(step) && !resumed) {
            lifecycle("start");
            controller.resume();
            component.onActivityResume();
            resumed = true;
        } else if ("destroy".equals(step)) {
            component.onActivityDestroy();
            if (resumed) controller.pause();
            if (!stopped) controller.stop();
            controller.destroy();
        }
        idle(0);
    }

    /** Lets ms of time pass on the main thread. */
    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One step of the page: call (with args), frames, tap [x, y] (screen px), turn, lifecycle or wait. */
    public void step(JSONObject step) throws Exception {
        if (step.containsKey("call")) {
            JSONArray args = step.getJSONArray("args");
            call(step.getString("call"), args == null ? new Object[0] : args.toArray());
        } else if (step.containsKey("frames")) {
            frames(step.getIntValue("frames"));
        } else if (step.containsKey("tap")) {
            tap(step.getJSONArray("tap").getFloatValue(0), step.getJSONArray("tap").getFloatValue(1));
        } else if (step.containsKey("turn")) {
            turn(step.getIntValue("turn"));
        } else if (step.containsKey("lifecycle")) {
            lifecycle(step.getString("lifecycle"));
        } else if (step.containsKey("wait")) {
            idle(step.getLongValue("wait"));
        }
    }

    /** The Activity's view as PNG. */
    public void screenshot(File file) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What stands before the camera: sky, ground and sun. */
    static Bitmap scene() {
        Bitmap scene = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.rgb(120, 180, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(60, 150, 60));
        canvas.drawRect(0, 380, 800, 600, paint);
        paint.setColor(Color.rgb(250, 210, 60));
        canvas.drawCircle(600, 150, 80, paint);
        return scene;
    }
}
