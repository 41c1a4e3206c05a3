package com.pelrorix.opengl.texture;

import android.graphics.Bitmap;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shares the upload budget of a render pass, the pools of power-of-two bitmaps and the texture
 * names that wait to be deleted on the GL thread.
 */
public class GLTextureManager {
	private static int sAllowedLoads;
	/**
	 * Raised by each new surface; names of an older surface are gone.
	 */
	private static int sSurface;
	private static ArrayList<Integer> sDeleted = new ArrayList<Integer>();
	/** Free pool bitmaps: [0] for plain textures, [1] for mipmapped ones. */
	@SuppressWarnings("unchecked")
	private static ArrayList<Bitmap>[] sPools = new ArrayList[] { new ArrayList<Bitmap>(), new ArrayList<Bitmap>() };
	private static ArrayList<Bitmap> sPooled = new ArrayList<Bitmap>();

	/**
	 * Adds count square bitmaps of size pixels to the pool of mipmapped or plain textures.
	 */
	public static synchronized void increaseBitmapPool(int count, int size, boolean mipmaps) {
		for (int i = 0; i < count; ++i) {
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			sPooled.add(bitmap);
			sPools[mipmaps ? 1 : 0].add(bitmap);
		}
	}

	/**
	 * A free pool bitmap that holds width x height, or else a new one of power-of-two sides.
	 */
	static synchronized Bitmap obtainBitmap(int width, int height, boolean mipmaps) {
		ArrayList<Bitmap> pool = sPools[mipmaps ? 1 : 0];
		for (int i = pool.size() - 1; i >= 0; --i) {
			Bitmap bitmap = pool.get(i);
			if (bitmap.getWidth() >= width && bitmap.getHeight() >= height) {
				return pool.remove(i);
			}
		}
		return Bitmap.createBitmap(powerOfTwo(width), powerOfTwo(height), Bitmap.Config.ARGB_8888);
	}

	static synchronized void releaseBitmap(Bitmap bitmap, boolean mipmaps) {
		if (sPooled.contains(bitmap)) {
			sPools[mipmaps ? 1 : 0].add(bitmap);
		} else {
			bitmap.recycle();
		}
	}

	private static int powerOfTwo(int size) {
		int power = 1;
		while (power < size) {
			power <<= 1;
		}
		return power;
	}

	public static synchronized void setAllowedLoads(int loads) {
		sAllowedLoads = loads;
	}

	static synchronized boolean takeLoad() {
		if (sAllowedLoads > 0) {
			--sAllowedLoads;
			return true;
		}
		return false;
	}

	static synchronized int getSurface() {
		return sSurface;
	}

	static synchronized void deleteTexture(int name, int surface) {
		if (surface == sSurface) {
			sDeleted.add(name);
		}
	}

	/**
	 * Deletes the names given up since the last frame.
	 */
	public static synchronized void onDrawFrame(GL10 gl) {
		int count = sDeleted.size();
		if (count > 0) {
			int[] names = new int[count];
			for (int i = 0; i < count; ++i) {
				names[i] = sDeleted.get(i);
			}
			gl.glDeleteTextures(count, names, 0);
			sDeleted.clear();
		}
	}

	/**
	 * A new surface has lost every texture, so each is uploaded again when next rendered.
	 */
	public static synchronized void onSurfaceCreated(GL10 gl) {
		++sSurface;
		sDeleted.clear();
	}
}
