/*
 * Checks that the radar's dot view draws two circles for each of the 18 photos, by drawing it onto
 * a 100 × 100 bitmap canvas and counting the circles the shadow canvas recorded.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    @Test
    public void theRadarDrawsADotForEachPhoto() throws Exception {
        Host host = Host.photosAround();
        View dots = field(field(host.context(), "mRadar"), "mDotsView");
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        assertEquals("a shadow and a fill a dot", 2 * 18, shadowOf(canvas).getCirclePaintHistoryCount());
    }
}
