package com.pelrorix.opengl;

import android.opengl.Matrix;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * All hit tests share the scratch arrays below, so two hit tests must not run at once.
 */
abstract public class GLProjection {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = "GLProjection";

	protected float[] mProjectionMatrix;
	protected float[] mModelviewMatrix;
	private int[] mViewPort;

	private float[] mTempPoint0;
	private float[] mTempPoint1;
	private float[] mTempMatrix0;

	public GLProjection() {
		mProjectionMatrix = new float[16];
		Matrix.setIdentityM(mProjectionMatrix, 0);
		mModelviewMatrix = new float[16];
		Matrix.setIdentityM(mModelviewMatrix, 0);
		mViewPort = new int[4];
		mTempPoint0 = new float[4];
		mTempPoint1 = new float[4];
		mTempMatrix0 = new float[16];
	}

	/**
	 * Expects at least four entries, ordered x, y, width, height; they are copied, so later edits
	 * to the caller's array have no effect.
	 */
	public synchronized void onViewPortChanged(int[] viewPort) {
		System.arraycopy(viewPort, 0, mViewPort, 0, 4);
	}

	public synchronized void ortho(GL10 gl) {
		int[] vp = mViewPort;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// One unit per pixel with the origin at the bottom left; e.g. a 480x800 viewport spans x
		// 0..480 and y 0..800.
		gl.glOrthof(vp[0], vp[2], vp[1], vp[3], -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Evaluates if the screen point x,y is inside the world box with the points
	 * x0,y0,z0 & x1,y1,z1 as box corners
	 * 
	 * @param x0
	 * @param y0
	 * @param z0
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x
	 * @param y
	 * @return if box contains point (x,y)
	 */
	public boolean screenBoxContains(float x0, float y0, float z0, float x1,
			float y1, float z1, float x, float y) {
		final float[] mm = mModelviewMatrix;
		final float[] pm = mProjectionMatrix;
		final int[] vp = mViewPort;
		final float half_h = vp[3] * 0.5f;
		final float half_w = vp[2] * 0.5f;
		// Touch y grows downward, so flip it into GL's bottom-up space; e.g. height 800 and touch
		// y 100 give 700.
		y = vp[3] - y;
		final float[] tp0 = mTempPoint0;
		final float[] tp1 = mTempPoint1;

		// Project world point to screen
		tp0[0] = x0;
		tp0[1] = y0;
		tp0[2] = z0;
		tp0[3] = 1;
		Matrix.multiplyMV(tp1, 0, mm, 0, tp0, 0);
		Matrix.multiplyMV(tp0, 0, pm, 0, tp1, 0);
		// A corner with negative clip-space z counts as not visible, so the box cannot be hit.
		if (tp0[2] < 0) {
			return false;
		}
		// Perspective divide, then map -1..1 to pixels; e.g. an NDC x of 0 with width 480 gives
		// 240.
		final float sx0 = (tp0[0] / tp0[3] + 1) * half_w;
		final float sy0 = (tp0[1] / tp0[3] + 1) * half_h;

		// Project world point to screen
		tp0[0] = x1;
		tp0[1] = y1;
		tp0[2] = z1;
		tp0[3] = 1;
		Matrix.multiplyMV(tp1, 0, mm, 0, tp0, 0);
		Matrix.multiplyMV(tp0, 0, pm, 0, tp1, 0);
		if (tp0[2] < 0) {
			return false;
		}
		final float sx1 = (tp0[0] / tp0[3] + 1) * half_w;
		final float sy1 = (tp0[1] / tp0[3] + 1) * half_h;

		// Check is point is inside box
		return containsPoint(sx0, sy0, sx1, sy1, x, y);
	}

	/**
	 * Evaluates if the point (x,y) is within the rotated rect. Uses an affine
	 * transformation matrix to avoid any view matrices and cheaply execute on
	 * the CPU
	 * 
	 * @param x0
	 * @param y0
	 * @param x1
	 * @param y1
	 * @param ax
	 *            offset in x of the rect center
	 * @param ay
	 *            offset in y of the rect center
	 * @param roll
	 *            rotation in degrees
	 * @param x
	 *            point to test
	 * @param y
	 *            point to test
	 * @return if the rect contains the point (x,y)
	 */
	public boolean screenBoxContainsOrtho(float x0, float y0, float x1,
			float y1, float ax, float ay, float roll, float x, float y) {
		final int[] vp = mViewPort;
		// Same flip as above, from touch space to GL space.
		y = vp[3] - y;

		float sx0, sx1, sy0, sy1;

		// Translate to (ax, ay), then rotate roll degrees about z. Only the two corners are
		// transformed, and the test then uses their axis-aligned bounds.
		final float[] matrix = mTempMatrix0;
		Matrix.setIdentityM(matrix, 0);
		Matrix.translateM(matrix, 0, ax, ay, 0);
		Matrix.rotateM(matrix, 0, roll, 0, 0, 1);

		final float[] tp0 = mTempPoint0;
		final float[] tp1 = mTempPoint1;
		tp0[0] = x0;
		tp0[1] = y0;
		tp0[2] = 0;
		tp0[3] = 1;
		Matrix.multiplyMV(tp1, 0, matrix, 0, tp0, 0);
		sx0 = tp1[0];
		sy0 = tp1[1];

		tp0[0] = x1;
		tp0[1] = y1;
		tp0[2] = 0;
		tp0[3] = 1;
		Matrix.multiplyMV(tp1, 0, matrix, 0, tp0, 0);
		sx1 = tp1[0];
		sy1 = tp1[1];

		return containsPoint(sx0, sy0, sx1, sy1, x, y);
	}

	/**
	 * Check if point (x,y) is within rect given by corners (x0,y0) (x1,y1)
	 * 
	 * @param x0
	 * @param y0
	 * @param x1
	 * @param y1
	 * @param x
	 * @param y
	 * @return if point is contained
	 */
	private boolean containsPoint(float x0, float y0, float x1, float y1,
			float x, float y) {
		// Corners may arrive in any order, so each axis is sorted first; the range test is
		// inclusive, so points on an edge count as inside.
		float rx0, rx1, ry0, ry1;
		if (x0 < x1) {
			rx0 = x0;
			rx1 = x1;
		} else {
			rx0 = x1;
			rx1 = x0;
		}
		if (!(rx0 <= x && rx1 >= x)) {
			return false;
		}
		if (y0 < y1) {
			ry0 = y0;
			ry1 = y1;
		} else {
			ry0 = y1;
			ry1 = y0;
		}
		if (!(ry0 <= y && ry1 >= y)) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if x,y is inside rect in world space (expects ortho matrix set)
	 * 
	 * @param e
	 *            Motion event that is checked for hit and modified to dx,dy in
	 *            rect space
	 * @param x0
	 * @param y0
	 * @param x1
	 * @param y1
	 * @param ax
	 * @param ay
	 * @param roll
	 * @return has hit rect
	 */
	public boolean containsMotionEventOrtho(MotionEvent e, float x0, float y0,
			float x1, float y1, float ax, float ay, float roll) {
		// Undoes translate-then-rotate: subtract the offset, then rotate by -roll to get
		// rect-local coordinates.
		final int[] vp = mViewPort;

		final float ex = e.getX();
		final float ey = vp[3] - e.getY();

		// Get rel XY to rect center
		final float[] p = mTempPoint0;
		p[0] = ex - ax;
		p[1] = ey - ay;
		p[2] = 0;
		p[3] = 1;

		// Find XY in local space using rotation matrix
		final float[] matrix = mTempMatrix0;
		final float[] tp = mTempPoint1;
		Matrix.setIdentityM(matrix, 0);
		Matrix.rotateM(matrix, 0, -roll, 0, 0, 1);
		Matrix.multiplyMV(tp, 0, matrix, 0, p, 0);
		
		final float dx = tp[0];
		final float dy = tp[1];
		
		// Unlike containsPoint, this needs x0 <= x1 and y0 <= y1; points on an edge count as a
		// hit.
		final boolean hit = (dx >= x0 && dx <= x1 && dy >= y0 && dy<=y1);
		// The event is rewritten even on a miss: x from the left edge, y from the top edge growing
		// down. E.g. dy equal to y1 gives 0.
		e.setLocation(dx-x0,y1-dy);

		return hit;
	}

}
