/*
 * Checks that each billboard gets its thumbnail from a single request, that a stale image row is
 * dropped, and that each billboard draws its texture and shows its distance. Before the Host
 * starts, the test stores a row for one thumbnail URL and backdates its modified time. It then
 * counts thumbnail requests, image rows and textured perspective draws, and finally inspects each
 * lob's view and texture coordinates.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorix.ar.ArLob;
import com.pelrorix.image.ImageDatabase;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.opengl.texture.GLViewTexture;
import com.pelrorix.stubs.GLStub.Draw;
import com.pelrorix.stubs.PanoramioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillboardsTest {

    @Test
    public void billboardsShowTheirThumbnailDownloadedOnceAndTheirDistance() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues old = new ContentValues();
        old.put("url", "http://www.panoramio.com/photos/thumbnail/1.jpg");
        resolver.insert(ImageDatabase.Images.CONTENT_URI, old);
        // Eight days back: 8 × 24 × 3,600,000 ms, old enough that the row count below expects it
        // removed.
        old.put("modified", System.currentTimeMillis() - 8 * 24 * 3600000L);
        resolver.update(ImageDatabase.Images.CONTENT_URI, old, null, null);

        Host host = Host.photosAround();
        List<String> thumbnails = new ArrayList<String>();
        for (String request : host.service.requests) {
            if (request.startsWith("/photos/thumbnail/")) {
                thumbnails.add(request);
            }
        }
        assertEquals(18, thumbnails.size());
        // A set of the same requests has the same size only if no URL was asked for twice.
        assertEquals("each once", 18, new HashSet<String>(thumbnails).size());
        try (Cursor c = resolver.query(ImageDatabase.Images.CONTENT_URI, null, null, null, null)) {
            assertEquals("kept, and the week-old one gone", 18, c.getCount());
        }

        host.frame();
        int textured = 0;
        for (Draw draw : host.gl.draws) {
            // Only non-ortho draws with a texture are counted, which leaves out the ortho radar
            // draws.
            textured += !draw.ortho && draw.texture != 0 ? 1 : 0;
        }
        assertEquals("each billboard's texture drawn", 18, textured);
        for (ArLob lob : host.lobs()) {
            GLTexturableView view = field(lob, "mLobView");
            ImageView image = (ImageView) view.findViewById(R.id.panoramio_image);
            assertEquals(PanoramioService.THUMBNAIL_WIDTH, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            GLViewTexture texture = field(lob, "mLobTexture");
            float[] st = new float[8];
            ((FloatBuffer) field(texture, "mCoordinates")).get(st).position(0);
            // st[2] is the second vertex's s, so a texture 128 wide gives 0.5 as its share of a
            // 256-wide pool bitmap.
            assertEquals("drawn in a bitmap of the billboards' pool", texture.getWidth() / 256f, st[2], 1e-6f);
            String distance = ((TextView) view.findViewById(R.id.panoramio_distance)).getText().toString();
            assertEquals(field(lob, "mDistanceText"), distance);
            if (lob.getTitle().equals("Boat club")) {
                assertEquals("460 m", distance);
            }
        }
    }
}
