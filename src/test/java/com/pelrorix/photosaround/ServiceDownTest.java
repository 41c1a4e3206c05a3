/*
 * Checks that with the service stopped the app finishes its update with no photos and still draws
 * circles and radar. It also checks that a photo stored afterwards shows up on the next fix, with
 * its placeholder image.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import com.pelrorix.ar.ArLob;
import com.pelrorix.stubs.GLStub.Draw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // Six circles, two radar draws and one more draw; that ninth draw, at index 8, is checked
        // below to be ortho and textured.
        assertEquals("circles, radar, no photos", 6 + 2 + 1, draws.size());
        assertTrue(draws.get(8).ortho && draws.get(8).texture != 0);

        Host.storePhoto("7", Host.LATITUDE + 0.001, System.currentTimeMillis());
        // A fix 0.0006° north keeps the photo stored 0.001° north close by, so the update can
        // bring it from storage.
        host.fix(Host.LATITUDE + 0.0006, Host.LONGITUDE);
        assertTrue(host.idleUntil(() -> host.lobs().length == 1 && field(host.lobs()[0], "mLobView") != null));
        ArLob lob = host.lobs()[0];
        assertFalse("the placeholder, with no thumbnail to be had", Host.hasThumbnail(lob));
    }
}
