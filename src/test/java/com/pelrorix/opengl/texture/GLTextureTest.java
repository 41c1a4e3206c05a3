/*
 * Tests GLTexture's upload budget, texture coordinates, delayed name deletion, surface loss and
 * bitmap pools against a GL stub. Solid's bitmap is made once by createBitmap at a chosen content
 * size, and onBitmapDone counts each upload. The manager's static allowed loads decide whether a
 * prepareForRender call may upload, so each test sets the loads it needs.
 */
package com.pelrorix.opengl.texture;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.pelrorix.photosaround.Host;
import com.pelrorix.stubs.GLStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class GLTextureTest {
    private final GLStub mStub = new GLStub();

    static class Solid extends GLTexture {
        Bitmap mBitmap;
        int mUploads;

        int mWidth;
        int mHeight;

        Solid(int width, int height, boolean mipmaps) {
            useMipmaps(mipmaps);
            mWidth = width;
            mHeight = height;
            mBitmap = createBitmap(width, height);
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        protected Bitmap onDraw() {
            return mBitmap;
        }

        @Override
        protected void onBitmapDone(Bitmap bitmap) {
            ++mUploads;
        }
    }

    private int name(GLTexture texture) {
        return Host.field(texture, "mName");
    }

    @Test
    public void aTextureUploadsWhenAllowedAndCoversThePartItFills() {
        // A 100 x 60 content gets a 128 x 64 bitmap, the next powers of two, so s = 100/128 ≈
        // 0.781 and t = 60/64 ≈ 0.938.
        Solid texture = new Solid(100, 60, false);
        GLTextureManager.setAllowedLoads(0);
        // With no loads allowed nothing is uploaded and no name exists, so the texture cannot
        // bind.
        assertFalse(texture.prepareForRender(mStub.gl));
        GLTextureManager.setAllowedLoads(1);
        assertTrue(texture.prepareForRender(mStub.gl));
        assertEquals(1, texture.mUploads);
        FloatBuffer coordinates = Host.field(texture, "mCoordinates");
        float[] st = new float[8];
        // get advances the buffer, so its position is reset for the later read at index 2.
        coordinates.get(st).position(0);
        float s = 100 / 128f;
        float t = 60 / 64f;
        assertArrayEquals(new float[] { 0, t, s, t, 0, 0, s, 0 }, st, 0f);

        // The single allowed load was already taken, so a new texture gets no name.
        assertFalse("one load a pass", new Solid(10, 10, false).prepareForRender(mStub.gl));
        texture.setUnloaded();
        // setUnloaded keeps the name, so the old upload still binds while no load is allowed.
        assertTrue("the old upload still draws", texture.prepareForRender(mStub.gl));
        assertEquals(1, texture.mUploads);

        texture.mWidth = 120;
        GLTextureManager.setAllowedLoads(1);
        assertTrue(texture.prepareForRender(mStub.gl));
        // Index 2 is s of the bottom-right corner; 120 still fits the 128-wide bitmap, so only the
        // coordinate changes.
        assertEquals("content grown in the same bitmap", 120 / 128f, coordinates.get(2), 0f);
    }

    @Test
    public void deletedNamesGoOnTheNextFrameAndANewSurfaceUploadsAgain() {
        Solid deleted = new Solid(8, 8, false);
        Solid kept = new Solid(8, 8, false);
        GLTextureManager.setAllowedLoads(2);
        deleted.prepareForRender(mStub.gl);
        kept.prepareForRender(mStub.gl);
        int name = name(deleted);
        deleted.delete();
        // delete only queues the name; glDeleteTextures waits for the next onDrawFrame on the GL
        // thread.
        assertTrue(mStub.deleted.isEmpty());
        GLTextureManager.onDrawFrame(mStub.gl);
        assertEquals(name, (int) mStub.deleted.get(0));

        int old = name(kept);
        // The new surface number makes kept's name stale, so prepareForRender drops it and uploads
        // again under a fresh name.
        GLTextureManager.onSurfaceCreated(mStub.gl);
        GLTextureManager.setAllowedLoads(1);
        assertTrue(kept.prepareForRender(mStub.gl));
        assertEquals(2, kept.mUploads);
        assertNotEquals(old, name(kept));
    }

    @Test
    public void mipmappedTexturesTakeTheirPoolsBitmaps() {
        GLTextureManager.increaseBitmapPool(1, 256, true);
        // A plain texture does not take from the mipmap pool and gets a new bitmap 128 pixels
        // wide.
        assertEquals(128, new Solid(100, 60, false).mBitmap.getWidth());
        Solid lob = new Solid(100, 60, true);
        assertEquals(256, lob.mBitmap.getWidth());
        lob.recycleBitmap(lob.mBitmap);
        // recycleBitmap puts a pooled bitmap back in its pool, so a 50 x 50 mipmapped texture gets
        // that same 256 bitmap.
        assertSame("back in the pool", lob.mBitmap, new Solid(50, 50, true).mBitmap);
    }
}
