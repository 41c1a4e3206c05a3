package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.pelrorix.ar.ArLob;
import com.pelrorix.layer.sob.SobDatabase;
import com.pelrorix.stubs.GLStub.Draw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceDownTest {

    @Test
    public void withTheServiceDownTheAppShowsWhatIsStoredOrNoPhotosAndKeepsRunning() throws Exception {
        Host host = new Host();
        host.service.stop();
        host.start();
        host.fix(Host.LATITUDE, Host.LONGITUDE);
        assertTrue("the update is done", host.idleUntil(host::splashGone));
        assertEquals(0, host.lobs().length);
        host.frame();
        List<Draw> draws = host.gl.draws;
        assertEquals("circles, radar, no photos", 6 + 2 + 1, draws.size());
        assertTrue(draws.get(8).ortho && draws.get(8).texture != 0);

        ContentValues values = new ContentValues();
        values.put("prov", "panoramio");
        values.put("class", PanoramioPhoto.class.getName());
        values.put("prov_id", "7");
        values.put("title", "Stored");
        values.put("lat", Host.LATITUDE + 0.001);
        values.put("lon", Host.LONGITUDE);
        values.put("image", "http://www.panoramio.com/photos/thumbnail/7.jpg");
        values.put("cust", "Olle&%#http://www.panoramio.com/photo/7");
        RuntimeEnvironment.getApplication().getContentResolver().insert(SobDatabase.Sobs.CONTENT_URI, values);
        host.fix(Host.LATITUDE + 0.0006, Host.LONGITUDE);
        assertTrue(host.idleUntil(() -> host.lobs().length == 1 && field(host.lobs()[0], "mLobView") != null));
        ArLob lob = host.lobs()[0];
        assertFalse("the placeholder, with no thumbnail to be had", Host.hasThumbnail(lob));
    }
}
