/*
 * Checks that photos kept in the app's database come back with the service down. After a pause and
 * restart at the same place the app must make no new panorama request. With the service stopped,
 * four rows are stored by hand and the user moves 60 m north. The list must then hold the 20
 * photos it held before plus two of the new rows, drop one lying past the nearest 20, and drop one
 * older than 24 h, whose row must also be gone from the database.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;

import com.pelrorix.ar.ArLob;
import com.pelrorix.layer.sob.SobDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class StoredPhotosTest {

    @Test
    public void storedPhotosComeBackWithTheServiceDown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host host = Host.photosAround();
        ArLob[] before = host.lobs();
        host.pause();
        host.start();
        assertTrue(host.idleUntil(host::splashGone));
        assertEquals("the same place within the hour asks nothing", 1, host.panoramaRequests());

        host.service.stop();
        // One degree of latitude is about 111319.49 m, so this is 60 m north of the start.
        double latitude = Host.LATITUDE + 60 / 111319.49;
        long now = System.currentTimeMillis();
        // A row 24 h old where the user stands, and three fresh ones past the stored photos.
        for (int i = 0; i < 4; ++i) {
            // i = 0 lies at the new position and is 25 h old; i = 1 to 3 are fresh and 1500, 1600
            // and 1700 m further north.
            Host.storePhoto("200" + i, latitude + (i == 0 ? 0 : (1400 + 100 * i) / 111319.49), i == 0 ? now - 25 * 3600000L : now);
        }
        host.fix(latitude, Host.LONGITUDE);
        // The first lob differing from before shows the list was rebuilt after the move, not
        // merely kept.
        assertTrue(host.idleUntil(() -> host.lobs().length == 20 && host.lobs()[0] != before[0]));
        HashSet<String> ids = new HashSet<String>();
        for (ArLob lob : host.lobs()) {
            ids.add(lob.getId());
        }
        for (ArLob lob : before) {
            assertTrue(ids.contains(lob.getId()));
        }
        assertTrue(ids.contains("2001") && ids.contains("2002"));
        assertFalse("past the nearest 20", ids.contains("2003"));
        assertFalse("older than 24 h", ids.contains("2000"));
        // Querying by prov_id shows the stale row was deleted, not just left out of the list.
        try (Cursor c = app.getContentResolver().query(SobDatabase.Sobs.CONTENT_URI, null, "prov_id=?", new String[] { "2000" }, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
