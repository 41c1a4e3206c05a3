/*
 * Checks that a fix asks for photos in a box centred on it, and that the complete photos come back
 * stored and ordered farthest first. It then checks that a new start location, reporting a photo
 * already held, keeps that lob and updates its distance. The first service request's query is
 * parsed into minx, miny, maxx and maxy, and the box's sides are converted to metres.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.pelrorix.ar.ArLob;
import com.pelrorix.ar.ArRenderContext;
import com.pelrorix.geo.Geo;
import com.pelrorix.layer.sob.Sob;
import com.pelrorix.layer.sob.SobDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotosNearTest {

    @Test
    public void aFixBringsTheCompletePhotosOfItsBoxNearestFirst() throws Exception {
        Host host = Host.photosAround();
        String request = host.service.requests.get(0);
        double[] box = new double[4];
        String[] names = { "minx", "miny", "maxx", "maxy" };
        // Each pair after the '?' is matched by its name prefix; a name that is missing leaves its
        // box entry at 0.
        for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
            for (int i = 0; i < 4; ++i) {
                if (pair.startsWith(names[i] + "=")) {
                    box[i] = Double.parseDouble(pair.substring(names[i].length() + 1));
                }
            }
        }
        // 111319.49 metres to a degree of latitude, with a longitude degree shrunk by the cosine
        // of the latitude, so both sides come to 800 m within 1 m.
        assertEquals(800, (box[3] - box[1]) * 111319.49, 1);
        assertEquals(800, (box[2] - box[0]) * 111319.49 * Math.cos(Math.toRadians(Host.LATITUDE)), 1);
        assertEquals(Host.LONGITUDE, (box[0] + box[2]) / 2, 1e-5);
        assertEquals(Host.LATITUDE, (box[1] + box[3]) / 2, 1e-5);

        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                SobDatabase.Sobs.CONTENT_URI, null, "prov=?", new String[] { "panoramio" }, null)) {
            assertEquals("the 20 asked for, less the two with no owner", 18, c.getCount());
        }
        ArLob[] lobs = host.lobs();
        for (int i = 0; i < lobs.length; ++i) {
            // The ids starting with 190 are the two photos without an owner.
            assertFalse("no owner", lobs[i].getId().startsWith("190"));
            assertTrue("farthest first", i == 0 || lobs[i - 1].getDistance() >= lobs[i].getDistance());
        }
        // Third from the end, so the third nearest.
        ArLob bridge = lobs[lobs.length - 3];
        assertEquals("Canal bridge", bridge.getTitle());
        assertEquals(42, bridge.getDistance(), 1);
        Object photo = field(bridge, "mLob");
        assertTrue(photo instanceof PanoramioPhoto);
        assertEquals("David", field(photo, "mOwner"));
        assertEquals("http://www.panoramio.com/photo/1004", field(photo, "mUrl"));
        assertEquals("http://www.panoramio.com/photos/medium/1004.jpg", field(photo, "mDetail").toString());

        // A round 100 m north that reports the bridge again keeps its billboard, at its new distance.
        float latitude = (float) (Host.LATITUDE + 100 / 111319.49);
        ArRenderContext context = host.context();
        // The calls follow one update in order: start location, maximum distance, each sob, then
        // done.
        context.onSobsStartLocationChanged(latitude, (float) Host.LONGITUDE);
        context.onSobsStartMaxDistance(1000f);
        Sob sob = (Sob) photo;
        context.onSob(sob);
        context.onSobsDone();
        assertTrue(Arrays.asList(host.lobs()).contains(bridge));
        assertEquals(Geo.getDistance(latitude, (float) Host.LONGITUDE, sob.getLatitude(), sob.getLongitude()), bridge.getDistance(), 1);
    }
}
