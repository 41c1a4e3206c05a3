/*
 * Checks that sensor readings turn the view and that a drawn frame holds, in order, the distance
 * circles, one draw per billboard from farthest to nearest, and then the radar. It starts a Host
 * with the photos shown and draws a frame facing north. It then turns the heading east and
 * compares the azimuth and the loaded matrix, and idles frames until the full count of draws
 * appears.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.pelrorix.ar.ArLob;
import com.pelrorix.ar.ArProjection;
import com.pelrorix.stubs.GLStub.Draw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArViewTest {

    @Test
    public void sensorsTurnTheCameraAndFramesDrawCirclesBillboardsAndRadar() throws Exception {
        Host host = Host.photosAround();
        ArLob[] lobs = host.lobs();
        ArProjection projection = field(host.context(), "mProjection");
        host.frame();
        float[] north = host.gl.loadedMatrix.clone();
        float azimuth = projection.getAzimuth();
        host.heading(90);
        host.frame();
        // The difference is folded into 0 to 360, so a turn from 300 to 30 reads as (-270 % 360 +
        // 360) % 360 = 90.
        assertEquals("turned east", 90, ((projection.getAzimuth() - azimuth) % 360 + 360) % 360, 1);
        assertFalse(Arrays.equals(north, host.gl.loadedMatrix));

        assertTrue("each billboard uploaded, one a frame", host.idleUntil(() -> host.gl.draws.size() == 6 + 18 + 2));
        List<Draw> draws = host.gl.draws;
        for (int i = 0; i < draws.size(); ++i) {
            Draw draw = draws.get(i);
            if (i < 6) {
                assertEquals("distance circles", 34, draw.count);
            } else if (i < 24) {
                int texture = field(field(lobs[i - 6], "mLobTexture"), "mName");
                assertEquals("billboards farthest first", texture, draw.texture);
            } else {
                assertTrue("radar", draw.ortho && draw.texture != 0);
            }
        }
    }
}
