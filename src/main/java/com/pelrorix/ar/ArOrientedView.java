/*
 * Screen-space quad textured from a view, drawn at the viewport's centre and rotated by an
 * orientation angle. setView wraps the view in a texture, lays it out, draws it and sizes the quad
 * to it around the origin. setup must be given the viewport before rendering so the centre offset
 * is known. After remove, rendering and touches do nothing.
 */
package com.pelrorix.ar;

import android.view.MotionEvent;

import com.pelrorix.opengl.GLProjection;
import com.pelrorix.opengl.GLUtilities;
import com.pelrorix.opengl.renderable.GLQuad;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.opengl.texture.GLTextureManager;
import com.pelrorix.opengl.texture.GLViewTexture;

import javax.microedition.khronos.opengles.GL10;

public abstract class ArOrientedView extends GLQuad {
	private static final String LOG_TAG = "ArCenteredView";
	private GLTexturableView mView;
	private GLViewTexture mTexture;
	private float mOffsetX;
	private float mOffsetY;

	public synchronized void setup(int[] viewPort) {
		// The centre is the midpoint of the viewport's min and max corners; {0, 0, 480, 800} gives
		// (240, 400).
		mOffsetX = (viewPort[0] + viewPort[2])/2f;
		mOffsetY = (viewPort[1] + viewPort[3])/2f;
	}

	protected synchronized void setView(GLTexturableView view, boolean inheritBitmap) {
		mView = view;
		mTexture = new GLViewTexture(view, 0, inheritBitmap);
		refreshTexture();
	}

	private void refreshTexture() {
		GLViewTexture texture = mTexture;
		texture.layout();
		texture.draw();
		float rx = 0.5f * texture.getWidth();
		float ry = 0.5f * texture.getHeight();
		// A 200 x 100 texture gives a quad from (-100, -50) to (100, 50).
		applyXYVector(-rx, -ry, rx, ry, 0);
		setColor(1f, 1f, 1f, 1f);
	}

	public synchronized void remove() {
		if (mTexture != null) {
			mTexture.delete();
			mTexture = null;
		}
		mView = null;
	}

	public synchronized void render(GL10 gl, float orientation) {
		GLUtilities.enableTextures(gl);
		GLUtilities.enableBlend(gl);
		GLTextureManager.setAllowedLoads(1);
		GLViewTexture texture = mTexture;
		// Nothing is drawn until the texture reports it is ready.
		if (texture != null && texture.prepareForRender(gl)) {
			render(gl, true, mOffsetX, mOffsetY, orientation);
		}
	}

	public synchronized boolean onTouchOrtho(MotionEvent event, GLProjection projection) {
		if (mView != null && super.onTouchOrtho(event, projection)) {
			// Touches are forwarded to the view only when they hit the quad, and none once the
			// view is removed.
			mView.dispatchTouchEvent(event);
			return true;
		}
		return false;
	}

	/**
	 * Unlike remove, this keeps the view and texture reference; the result tells ArDetailView
	 * whether a texture existed to rebuild.
	 */
	protected synchronized boolean deleteTexture() {
		if (mTexture != null) {
			mTexture.delete();
			return true;
		}
		return false;
	}
}
