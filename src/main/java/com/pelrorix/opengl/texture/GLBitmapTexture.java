/*
 * Decodes an image resource once into a bitmap from createBitmap and keeps it, so GLTexture can
 * upload it again after setUnloaded or a new surface. Width and height are the decoded image's
 * size, not the possibly larger power-of-two bitmap's, which lets GLTexture crop its coordinates
 * to the image. delete frees the GL name and hands the bitmap back through recycleBitmap.
 */
package com.pelrorix.opengl.texture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * A texture of an image resource. The bitmap is kept, so the image can be uploaded again.
 */
public class GLBitmapTexture extends GLTexture {
	private Bitmap mBitmap;
	private int mWidth;
	private int mHeight;

	public synchronized void setResource(Resources resources, int id) {
		Bitmap image = BitmapFactory.decodeResource(resources, id);
		mWidth = image.getWidth();
		mHeight = image.getHeight();
		Bitmap bitmap = createBitmap(mWidth, mHeight);
		// A pool bitmap may still hold an older image, so it is cleared to transparent before this
		// one is drawn at its top left.
		bitmap.eraseColor(0);
		new Canvas(bitmap).drawBitmap(image, 0, 0, null);
		image.recycle();
		mBitmap = bitmap;
		setUnloaded();
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	@Override
	public synchronized void delete() {
		super.delete();
		if (mBitmap != null) {
			recycleBitmap(mBitmap);
			mBitmap = null;
		}
	}

	@Override
	protected synchronized Bitmap onDraw() {
		return mBitmap;
	}

	@Override
	protected void onBitmapDone(Bitmap bitmap) {
	}
}
