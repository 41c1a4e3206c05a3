/*
 * Drives the app under Robolectric. The constructor registers an accelerometer and a magnetic
 * sensor and starts a PanoramioService. start builds ArActivity and hands GLStub's GL to the
 * renderer found on the gl view, and the other methods feed headings, fixes, taps and keys. start,
 * or photosAround (which also faces north, sends a fix and waits for 18 photos), must run first,
 * because controller and renderer are set there. Frames are drawn only through frame, which clears
 * gl.draws first, so the list holds just the latest frame's draws.
 */
package com.pelrorix.photosaround;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelrorix.ar.ArActivity;
import com.pelrorix.ar.ArLob;
import com.pelrorix.ar.ArOrientedView;
import com.pelrorix.ar.ArProjection;
import com.pelrorix.ar.ArRenderContext;
import com.pelrorix.layer.sob.SobDatabase;
import com.pelrorix.opengl.GLRenderManager;
import com.pelrorix.opengl.texture.GLViewTexture;
import com.pelrorix.stubs.GLStub;
import com.pelrorix.stubs.PanoramioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the start and the tests: the Panoramio stand-in, the sensors and
 * location fixes, and the GL thread's calls of the renderer that ArGLView was given.
 */
public class Host {
    public static final double LATITUDE = 55.6050;
    public static final double LONGITUDE = 13.0038;
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    /**
     * Records each draw call for the tests to inspect; frame clears it.
     */
    public final GLStub gl = new GLStub();
    public final PanoramioService service;
    public final ShadowSensorManager sensors;
    public ActivityController<ArActivity> controller;
    public GLRenderManager renderer;
    /**
     * Elapsed-realtime nanos of the last fix; each fix moves it 61 s on.
     */
    private long mFixTime = SystemClock.elapsedRealtimeNanos();

    public Host() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Registered before any activity is built, so both sensor types are listed when the app
        // looks them up.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        service = new PanoramioService(PanoramioService.DATA).start();
    }

    /**
     * Started at the data file's place, facing north, with the photos shown.
     */
    public static Host photosAround() throws Exception {
        Host host = new Host();
        host.start();
        host.heading(0);
        host.fix(LATITUDE, LONGITUDE);
        // Also waits for 18 lobs, because photosShown is true with no lobs once the splash is
        // gone.
        if (!host.idleUntil(() -> host.photosShown() && host.lobs().length == 18)) {
            throw new AssertionError("no photos shown");
        }
        return host;
    }

    public ArActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(ArActivity.class).setup();
        // A fix comes once each layer's finder has made its first, keyless request.
        for (Object layer : (List<?>) field(field(RuntimeEnvironment.getApplication(), "mLayers"), "mLayers")) {
            Thread finder = field(layer, "mSobFinder");
            // At most 1000 waits of 5 ms, about 5 s, per layer; a null finder is not waited for.
            for (int i = 0; i < 1000 && finder != null && finder.getState() != Thread.State.WAITING; ++i) {
                Thread.sleep(5);
            }
        }
        renderer = field(controller.get().findViewById(R.id.gl), "mRenderer");
        // No GL thread runs, so the surface calls are made here, created before changed as
        // GLSurfaceView orders them, with the stub's GL and the fixed screen size.
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
        return controller.get();
    }

    public void pause() {
        controller.pause().stop().destroy();
    }

    /**
     * The device held upright, its camera towards heading degrees from north.
     */
    public void heading(double degrees) {
        double h = Math.toRadians(degrees);
        float[] accel = { 0f, 9.81f, 0f };
        // Gravity along the device's y axis holds it upright, while the field keeps -40 on y and
        // turns in the x–z plane with the heading, e.g. (0, -40, -20) at 0° and (-20, -40, 0) at
        // 90°.
        float[] mag = { (float) (-20 * Math.sin(h)), -40f, (float) (-20 * Math.cos(h)) };
        for (int i = 0; i < 150; ++i) {
            for (Sensor sensor : new Sensor[] { sensor(Sensor.TYPE_ACCELEROMETER), sensor(Sensor.TYPE_MAGNETIC_FIELD) }) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(sensor.getType() == Sensor.TYPE_ACCELEROMETER ? accel : mag)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            }
        }
    }

    private Sensor sensor(int type) {
        return sensors.getSensorList(type).get(0);
    }

    /**
     * A GPS fix; fixes are a minute apart, as the app asked.
     */
    public void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        // Each fix lands 61 s after the previous one.
        location.setElapsedRealtimeNanos(mFixTime += 61000000000L);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idles so that work queued on the main looper in answer to the fix runs before fix
        // returns.
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frame() {
        gl.draws.clear();
        renderer.onDrawFrame(gl.gl);
    }

    /**
     * Idles the main looper and draws frames, within a bound, until done.
     */
    public boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds with 10 ms sleeps between them, then false.
        for (int i = 0; i < 1000; ++i) {
            idle();
            frame();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public ArRenderContext context() {
        return (ArRenderContext) renderer.getRenderContext();
    }

    public ArLob[] lobs() {
        return field(context(), "mLobs");
    }

    public boolean splashGone() {
        return field(context(), "mSplash") == null;
    }

    /**
     * The splash is gone and each photo held shows its thumbnail, uploaded.
     */
    public boolean photosShown() {
        for (ArLob lob : lobs()) {
            if (field(lob, "mLobView") == null || !hasThumbnail(lob) || !(Boolean) field(field(lob, "mLobTexture"), "mLoaded")) {
                return false;
            }
        }
        // With no lobs the loop passes, so only the splash decides.
        return splashGone();
    }

    /**
     * The photo's thumbnail, not the lob placeholder, shows on its billboard.
     */
    public static boolean hasThumbnail(ArLob lob) {
        View view = ((com.pelrorix.opengl.texture.GLTexturableView) field(lob, "mLobView")).findViewById(R.id.panoramio_image);
        return view != null && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() != R.drawable.lob;
    }

    /**
     * A screen point where the lob's billboard is hit, or null.
     */
    public int[] pointOf(ArLob lob) {
        ArProjection projection = field(context(), "mProjection");
        // Scans a 4-pixel grid row by row from the top, so the first hit is the top-leftmost grid
        // point, and a billboard lying wholly between grid points is missed.
        for (int y = 0; y < HEIGHT; y += 4) {
            for (int x = 0; x < WIDTH; x += 4) {
                if (lob.isHit(x, y, projection)) {
                    return new int[] { x, y };
                }
            }
        }
        return null;
    }

    /**
     * The nearest lob whose billboard is on the screen, or null.
     */
    public ArLob nearestInView() {
        ArLob[] lobs = lobs();
        // Walks from the end because lobs are held farthest first, as PhotosNearTest checks, so
        // the first lob with a hit point is the nearest.
        for (int i = lobs.length - 1; i >= 0; --i) {
            if (pointOf(lobs[i]) != null) {
                return lobs[i];
            }
        }
        return null;
    }

    /**
     * The screen point of a view's centre inside an upright oriented view.
     */
    public static int[] pointOf(ArOrientedView oriented, View view) {
        GLViewTexture texture = field(oriented, "mTexture");
        // mOffsetX marks the texture's centre, so minus half its width gives its left edge and
        // plus half the view's width gives the view's centre, e.g. 240 - 300/2 + 100/2 = 140
        // before the lefts below are added.
        float x = (Float) field(oriented, "mOffsetX") - texture.getWidth() / 2f + view.getWidth() / 2f;
        // HEIGHT - mOffsetY turns an offset counted from the bottom into a row counted from the
        // top.
        float y = HEIGHT - (Float) field(oriented, "mOffsetY") - texture.getHeight() / 2f + view.getHeight() / 2f;
        // Adds the offsets of the view and of each ancestor up to the root, whose parent is not a
        // View.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        return new int[] { Math.round(x), Math.round(y) };
    }

    public void tap(int[] point) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Down and up share one time and point, so the pair reads as a tap on the spot.
            controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
        }
        idle();
    }

    /**
     * Stores a photo as a service answer would have, last refreshed at modified.
     */
    public static void storePhoto(String id, double latitude, long modified) {
        ContentValues values = new ContentValues();
        // Longitude is always Host.LONGITUDE, so the latitude alone places the photo north or
        // south of the start.
        values.put("prov", "panoramio");
        values.put("class", PanoramioPhoto.class.getName());
        values.put("prov_id", id);
        values.put("title", "Stored " + id);
        values.put("lat", latitude);
        values.put("lon", LONGITUDE);
        values.put("image", "http://www.panoramio.com/photos/thumbnail/" + id + ".jpg");
        values.put("cust", "Olle&%#http://www.panoramio.com/photo/" + id);
        values.put("modified", modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SobDatabase.Sobs.CONTENT_URI, values);
    }

    public int panoramaRequests() {
        int count = 0;
        for (String request : service.requests.toArray(new String[0])) {
            count += request.startsWith("/map/") ? 1 : 0;
        }
        return count;
    }

    public boolean key(int keyCode) {
        // Only the down event's result is returned; the up still goes out so the key is released.
        boolean handled = controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
        return handled;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        // Walks from the object's class up through its superclasses and reads the first field with
        // that name, whatever its access.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked, so a wrong T fails with ClassCastException where the
                // result is used.
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
