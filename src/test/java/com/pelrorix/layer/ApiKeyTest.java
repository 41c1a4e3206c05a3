/*
 * Checks that the Panoramio key saved in the RealityPrefs shared preferences reaches the current
 * layer when the host starts. It also checks that updateApiKey saves a new key, gives it to the
 * layer, clears the shown lobs and requests panoramas again until 18 lobs appear. Last, a fresh
 * Layers given a new PanoramioPhotos reads the newly saved key.
 */
package com.pelrorix.layer;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrorix.photosaround.Host;
import com.pelrorix.photosaround.PanoramioPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiKeyTest {

    @Test
    public void theKeyIsRestoredAndANewOneReloadsTheLayer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("RealityPrefs", 0);
        // commit writes synchronously, so the key is stored before the host starts.
        prefs.edit().putString("panoramio_apikey", "stored").commit();
        Host host = Host.photosAround();
        Layers layers = field(app, "mLayers");
        Layer layer = field(layers, "mCurrent");
        assertEquals("stored", layer.mApiKey);

        layers.updateApiKey("fresh");
        assertEquals("fresh", prefs.getString("panoramio_apikey", null));
        assertEquals("fresh", layer.mApiKey);
        assertEquals("cleared", 0, host.lobs().length);
        assertTrue(host.idleUntil(() -> host.lobs().length == 18));
        // Two requests: the first at start and one more after the new key.
        assertEquals("asked again", 2, host.panoramaRequests());

        Layer restarted = new PanoramioPhotos(app);
        new Layers(app).addLayer(restarted);
        assertEquals("fresh", restarted.mApiKey);
    }
}
