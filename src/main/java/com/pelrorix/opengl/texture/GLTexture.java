package com.pelrorix.opengl.texture;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A texture uploaded from the bitmap that onDraw gives. The bitmap has power-of-two sides, and
 * the texture coordinates cover the getWidth() x getHeight() part at its top left that the
 * content fills, in GLQuad's vertex order: bottom left, bottom right, top left, top right.
 */
public abstract class GLTexture {
	private int mName;
	private int mSurface;
	private boolean mLoaded;
	private boolean mMipmaps;
	private int[] mNames = new int[1];
	private FloatBuffer mCoordinates;

	public GLTexture() {
		ByteBuffer bb = ByteBuffer.allocateDirect(8 * 4);
		bb.order(ByteOrder.nativeOrder());
		mCoordinates = bb.asFloatBuffer();
	}

	public void useMipmaps(boolean mipmaps) {
		mMipmaps = mipmaps;
	}

	/**
	 * A bitmap to draw content of width x height pixels into, at its top left corner.
	 */
	protected Bitmap createBitmap(int width, int height) {
		return GLTextureManager.obtainBitmap(Math.max(width, 1), Math.max(height, 1), mMipmaps);
	}

	protected void recycleBitmap(Bitmap bitmap) {
		GLTextureManager.releaseBitmap(bitmap, mMipmaps);
	}

	/**
	 * The next prepareForRender uploads the bitmap again.
	 */
	public synchronized void setUnloaded() {
		mLoaded = false;
	}

	/**
	 * May be called from any thread; the name is deleted on the GL thread's next frame.
	 */
	public synchronized void delete() {
		if (mName != 0) {
			GLTextureManager.deleteTexture(mName, mSurface);
			mName = 0;
		}
		mLoaded = false;
	}

	protected abstract Bitmap onDraw();

	protected abstract void onBitmapDone(Bitmap bitmap);

	/**
	 * The size of the content.
	 */
	public abstract int getWidth();

	public abstract int getHeight();

	public synchronized boolean prepareForRender(GL10 gl) {
		if (mName != 0 && mSurface != GLTextureManager.getSurface()) {
			mName = 0;
			mLoaded = false;
		}
		if (!mLoaded && GLTextureManager.takeLoad()) {
			Bitmap bitmap = onDraw();
			if (bitmap != null) {
				upload(gl, bitmap);
				onBitmapDone(bitmap);
			}
		}
		if (mName == 0) {
			return false;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mName);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordinates);
		return true;
	}

	private void upload(GL10 gl, Bitmap bitmap) {
		if (mName == 0) {
			gl.glGenTextures(1, mNames, 0);
			mName = mNames[0];
			mSurface = GLTextureManager.getSurface();
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mName);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				mMipmaps ? GL10.GL_LINEAR_MIPMAP_NEAREST : GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		if (mMipmaps) {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		float s = Math.min(1f, (float) getWidth() / bitmap.getWidth());
		float t = Math.min(1f, (float) getHeight() / bitmap.getHeight());
		mCoordinates.position(0);
		mCoordinates.put(new float[] { 0, t, s, t, 0, 0, s, 0 });
		mCoordinates.position(0);
		mLoaded = true;
	}
}
