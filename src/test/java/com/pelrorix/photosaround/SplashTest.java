/*
 * Checks the splash shown before the photos. Its frame has three draws: a white untextured
 * background, then logo and progress. Its text tells of the wait for a position and, after a fix,
 * of loading, and its progress image turns as the looper idles. Once photos are held, the frame
 * starts with the scene's distance circles.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.pelrorix.ar.ArSplash;
import com.pelrorix.stubs.GLStub.Draw;
import com.pelrorix.view.RotatingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void theSplashShowsUntilThePhotosAreHeld() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        host.start();
        host.frame();
        List<Draw> draws = host.gl.draws;
        assertEquals(3, draws.size());
        assertEquals("white background", 0, draws.get(0).texture);
        // Colour is RGBA, all ones for opaque white.
        assertArrayEquals(new float[] { 1, 1, 1, 1 }, draws.get(0).color, 0f);
        assertTrue("logo and progress", draws.get(1).texture != 0 && draws.get(2).texture != 0);
        Object splash = field(host.context(), "mSplash");
        TextView text = field(splash, "mProgressTextView");
        assertEquals(app.getString(R.string.load_position), text.getText().toString());
        RotatingImageView progress = field(splash, "mProgressImageView");
        float rotation = progress.getRotation();
        host.idle();
        // Idling alone must change the rotation; no frame is drawn in between.
        assertNotEquals(rotation, progress.getRotation(), 0f);

        host.fix(Host.LATITUDE, Host.LONGITUDE);
        assertEquals(app.getString(R.string.panoramio_load_lobs), text.getText().toString());
        assertTrue(host.idleUntil(() -> host.splashGone() && host.lobs().length > 0));
        host.frame();
        assertEquals("the scene's distance circles", GL10.GL_TRIANGLE_FAN, host.gl.draws.get(0).mode);
        // A splash built with a null configuration still renders and reports true.
        assertTrue("a splash with no configuration", new ArSplash(app.getResources(), null).render(host.gl.gl));
    }
}
