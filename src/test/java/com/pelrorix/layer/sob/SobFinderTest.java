/*
 * Checks that a layer asked for sobs at one fix, then given a newer fix while that request is
 * still running, asks again with the newer latitude once the first request returns. The anonymous
 * layer's dispatchRequestSobs records the latitude, signals the test, and then blocks until the
 * test releases an answer permit. That keeps the first request open while the second fix arrives.
 */
package com.pelrorix.layer.sob;

import static org.junit.Assert.*;

import android.location.Location;

import com.pelrorix.layer.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SobFinderTest {

    private static Location fix(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(13);
        return location;
    }

    @Test
    public void aFixThatComesDuringARequestIsRequestedAfterIt() throws Exception {
        List<Float> asked = new CopyOnWriteArrayList<Float>();
        // requested counts the requests that have started; answer lets a blocked request finish.
        Semaphore requested = new Semaphore(0);
        Semaphore answer = new Semaphore(0);
        Layer layer = new Layer(RuntimeEnvironment.getApplication()) {
            @Override
            protected boolean providesMobs() {
                return false;
            }

            @Override
            protected boolean providesSobs() {
                return true;
            }

            @Override
            protected void dispatchRequestMobs() {
            }

            @Override
            protected void dispatchRequestSobs(float lat, float lon) {
                asked.add(lat);
                requested.release();
                // This blocks the thread that runs the request, so onFineLocation must not run it
                // on the test thread, or the test would never release it.
                answer.acquireUninterruptibly();
            }

            @Override
            public String getName() {
                return "test";
            }

            @Override
            public String getDefaultApiKey() {
                return "";
            }
        };
        layer.onFineLocation(fix(55.6));
        // The five-second wait makes the test fail instead of hanging if no request starts.
        assertTrue(requested.tryAcquire(5, TimeUnit.SECONDS));
        layer.onFineLocation(fix(55.601));
        answer.release();
        assertTrue("asked again for the newer fix", requested.tryAcquire(5, TimeUnit.SECONDS));
        // Index 1 is the second request, and 55.601 is the fix given while the first request was
        // blocked.
        assertEquals(55.601f, asked.get(1), 1e-6f);
        // Releases the second request so that its thread can finish.
        answer.release();
    }
}
