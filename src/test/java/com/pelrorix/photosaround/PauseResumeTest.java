/*
 * Checks that taking the activity through pause to destroy removes its sensor and location
 * listeners, and that a new start registers them again with a fresh splash. It compares the
 * listener counts on the shadow managers before the pause, after it, and after the second start.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.pelrorix.ar.ArActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest {

    @Test
    public void pauseStopsSensorsAndLocationAndANewStartResumesThem() throws Exception {
        Host host = new Host();
        ArActivity activity = host.start();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(host.sensors.getListeners().isEmpty());
        // Exactly one location listener is registered here, and none remain after the pause.
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
        Object splash = field(host.context(), "mSplash");

        host.pause();
        assertTrue(activity.isFinishing());
        assertTrue(host.sensors.getListeners().isEmpty());
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());

        host.start();
        assertFalse(host.sensors.getListeners().isEmpty());
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
        assertNotNull(field(host.context(), "mSplash"));
        // The splash is a different object from the first start's, so the new activity builds its
        // own.
        assertNotSame("a new splash", splash, field(host.context(), "mSplash"));
    }
}
