/*
 * Robolectric test of ArLob distance labels, culling and the radar drawn from the lobs. Each Spot
 * sits due north of latitude zero at a given distance. An ArLob is made for it and updated from
 * the origin, and the main looper is idled so that posted work runs before the checks. The test
 * then draws an ArRadarView over the four lobs on a 100 x 100 canvas and reads the circles back
 * through Robolectric's canvas shadow.
 */
package com.pelrorix.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrorix.image.ImageDownloadListener;
import com.pelrorix.layer.lob.Lob;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.opengl.texture.GLTexturableViewInflater;
import com.pelrorix.photosaround.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ArLobTest {

    /** A lob the given metres north of the equator's zero meridian. */
    static class Spot extends Lob {
        String mDistance;

        Spot(float metres) {
            // Dividing by 111319.49 metres per degree of latitude turns metres into degrees, for
            // example 456 m into about 0.0041 degrees.
            setProperties(String.valueOf(metres), "Spot", metres / 111319.49f, 0f, null, null);
        }

        @Override
        public GLTexturableView createLobView() {
            return GLTexturableViewInflater.inflate(R.layout.panoramio_sob);
        }

        @Override
        public void onUpdateLobView(GLTexturableView view, String distance) {
            mDistance = distance;
        }

        @Override
        public GLTexturableView createDetailView(ImageDownloadListener listener, String distance) {
            return null;
        }
    }

    private static ArLob lob(Spot spot) {
        // Spot's createLobView inflates through the static inflater, so the inflater is set first.
        GLTexturableViewInflater.setInflater(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        ArLob lob = new ArLob(null, new Handler(), spot);
        lob.update(0f, 0f, spot);
        // Idling runs anything posted to the main looper, so the label and cull state are settled
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return lob;
    }

    @Test
    public void distancesAreRoundedFarLobsCulledAndTheRadarScaledByTheFirstInView() {
        float[] metres = { 50000f, 1234f, 456f, 42f };
        // Expected labels: 1234 m shows as kilometres with one decimal, 456 m is rounded to tens,
        // 42 m stays exact, and the culled 50 km spot gets no label.
        String[] texts = { null, "1.2 km", "460 m", "42 m" };
        ArLob[] lobs = new ArLob[metres.length];
        for (int i = 0; i < metres.length; ++i) {
            Spot spot = new Spot(metres[i]);
            lobs[i] = lob(spot);
            assertEquals("culled past 45 km", i == 0, lobs[i].isCulled());
            assertEquals(texts[i], spot.mDistance);
        }

        ArRadarView radar = new ArRadarView(RuntimeEnvironment.getApplication());
        radar.setLobs(lobs);
        radar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        radar.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        radar.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals("a shadow and a fill for each lob in view", 6, drawn.getCirclePaintHistoryCount());
        // The root of d / (1.4 * 1234), of the radius, north of the centre.
        assertEquals(50f, drawn.getDrawnCircle(1).centerX, 0.01f);
        // Circle 1 is the fill of the 1234 m lob: sqrt(1/1.4) ≈ 0.845 of the 50-pixel radius, so
        // about 7.7 pixels from the top.
        assertEquals(50 * (1 - Math.sqrt(1 / 1.4)), drawn.getDrawnCircle(1).centerY, 0.05);
        // Circle 3 is the 456 m lob: sqrt(456 / 1727.6) ≈ 0.514, so about 24.3 pixels from the
        // top.
        assertEquals(50 * (1 - Math.sqrt(456 / (1.4 * 1234))), drawn.getDrawnCircle(3).centerY, 0.05);
    }
}
