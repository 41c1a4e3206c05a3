/*
 * Runs the app under an application that adds a second layer, Walkers, which provides only mobs,
 * beside the first layer from PanoramioApplication. The test fixes the user's position through
 * Host and waits until the walkers show with the photos. It then moves the user and checks that
 * the walkers' distances follow, and changes the key to clear the walkers while the photos stay.
 * Last, it pushes twelve mobs straight into the context and checks that only the nearest fit in
 * the lob count.
 */
package com.pelrorix.layer;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import com.pelrorix.ar.ArLob;
import com.pelrorix.image.ImageDownloadListener;
import com.pelrorix.layer.lob.Lob;
import com.pelrorix.layer.mob.Mob;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.opengl.texture.GLTexturableViewInflater;
import com.pelrorix.photosaround.Host;
import com.pelrorix.photosaround.PanoramioApplication;
import com.pelrorix.photosaround.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * A caller of the framework adds a layer of moving objects beside the photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobLayerTest.WalkersApplication.class)
public class MobLayerTest {
    /**
     * Static, so the layer that the application builds and the test share one count.
     */
    static int sRequests;

    public static class WalkersApplication extends PanoramioApplication {
        @Override
        protected int getLayerCount() {
            return 2;
        }

        @Override
        protected Layer addLayer(int index) {
            // Index 0 keeps the parent's first layer, and every other index gets Walkers.
            return index == 0 ? super.addLayer(index) : new Walkers(this);
        }
    }

    static class Walkers extends Layer {
        Walkers(Context context) {
            super(context);
        }

        @Override
        protected boolean providesMobs() {
            return true;
        }

        @Override
        protected boolean providesSobs() {
            return false;
        }

        @Override
        protected void dispatchRequestSobs(float lat, float lon) {
        }

        @Override
        protected void dispatchRequestMobs() {
            ++sRequests;
            ArrayList<Lob> walkers = new ArrayList<Lob>();
            // 20 / 111319.49 degrees of latitude puts this walker 20 m north of the host's fix.
            walkers.add(new Walker("north", Host.LATITUDE + 20 / 111319.49, Host.LONGITUDE));
            // 0.001 degrees east of the host's fix; the later hypot(60, 63) check takes this as
            // about 63 m.
            walkers.add(new Walker("east", Host.LATITUDE, Host.LONGITUDE + 0.001));
            // Answers synchronously through the layer's mob observer, within the request itself.
            mMobObserver.onLobs(walkers);
        }

        @Override
        public String getName() {
            return "walkers";
        }

        @Override
        public String getDefaultApiKey() {
            return "";
        }
    }

    static class Walker extends Mob {
        Walker(String id, double latitude, double longitude) {
            setProperties(id, "Walker " + id, (float) latitude, (float) longitude, null, null);
        }

        @Override
        public GLTexturableView createLobView() {
            return GLTexturableViewInflater.inflate(R.layout.panoramio_sob);
        }

        @Override
        public void onUpdateLobView(GLTexturableView view, String distance) {
            ((TextView) view.findViewById(R.id.panoramio_distance)).setText(distance);
        }

        @Override
        public GLTexturableView createDetailView(ImageDownloadListener listener, String distance) {
            return createLobView();
        }
    }

    /**
     * Returns null when no shown lob has the id, which the asserts use to check removal.
     */
    private static ArLob walker(Host host, String id) {
        for (ArLob lob : host.lobs()) {
            if (lob.hasId(id)) {
                return lob;
            }
        }
        return null;
    }

    @Test
    public void aMobLayersObjectsAreShownWithThePhotosAndFollowTheUser() throws Exception {
        Host host = new Host();
        host.start();
        host.heading(0);
        host.idle();
        // Heading and idling alone request no mobs; a location fix is needed first.
        assertEquals("nothing asked before a fix", 0, sRequests);
        host.fix(Host.LATITUDE, Host.LONGITUDE);
        // Ten lobs in all: the two walkers join the eight photos that remain after the walkers are
        // cleared.
        assertTrue(host.idleUntil(() -> host.lobs().length == 10 && walker(host, "north") != null));
        assertEquals(1, sRequests);
        assertEquals(20, walker(host, "north").getDistance(), 1);

        // Moving 60 m north leaves the north walker 40 m behind: 60 - 20.
        host.fix(Host.LATITUDE + 60 / 111319.49, Host.LONGITUDE);
        assertEquals("moved with the user", 40, walker(host, "north").getDistance(), 1);
        // The east walker is now 60 m south and about 63 m west, so hypot(60, 63) = 87 m.
        assertEquals(Math.hypot(60, 63), walker(host, "east").getDistance(), 2);

        Layers layers = field(RuntimeEnvironment.getApplication(), "mLayers");
        // A new key clears the walker layer's mobs while the eight photo lobs stay.
        layers.updateApiKey("key");
        assertNull(walker(host, "north"));
        assertNull(walker(host, "east"));
        assertEquals("the photos stay", 8, host.lobs().length);

        // More than the layer's share of the lobs: the nearest are kept.
        Mob[] crowd = new Mob[12];
        for (int i = 0; i < crowd.length; ++i) {
            // Crowd member i sits 100 * (i + 1) m from the user, who is now 60 m north: 100 m for
            // crowd 0 up to 1200 m for crowd 11.
            crowd[i] = new Walker("crowd " + i, Host.LATITUDE + (60 + 100 * (i + 1)) / 111319.49, Host.LONGITUDE);
        }
        host.context().onMobs(crowd);
        // With the eight photos, 18 lobs leave room for 10 of the 12 crowd mobs, so the two
        // farthest are dropped.
        assertEquals(18, host.lobs().length);
        assertNotNull("the nearest", walker(host, "crowd 0"));
        assertNull("the farthest", walker(host, "crowd 11"));
    }
}
