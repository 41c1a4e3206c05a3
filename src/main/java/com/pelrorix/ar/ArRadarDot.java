/*
 * Holds one radar marker built from a lob: its x, y and distance, plus a culled flag taken from
 * the lob. scale() pulls the position inward on a square-root curve, and onDraw() paints a shadow
 * circle slightly above a fill circle, unless the dot is culled.
 */
package com.pelrorix.ar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class ArRadarDot {
	private static final String LOG_TAG = "ArRadarDot";
	private static final float FILL_RADIUS = 2.5f;
	private static final float SHADOW_RADIUS = 3.0f;
	
	private float[] mXyd;
	private boolean mCulled;
	
	public ArRadarDot(ArLob pLob) {
		float[] tXyd = new float[3];
		// getXyd fills the three-element array, and its return value becomes the culled flag.
		mCulled = pLob.getXyd(tXyd);
		mXyd = tXyd;
	}
	
	public float getDistance() {
		return mXyd[2];
	}
	
	public void scale(float pFactor) {
		float[] tXyd = mXyd;
		float tD = tXyd[2]; 
		// x and y get multiplied by sqrt(d/f)/d. For example, d = 100 and f = 140 give
		// sqrt(0.714)/100 ≈ 0.00845.
		float tFactor = (float)(Math.sqrt(tD / pFactor) / tD);
		tXyd[0] *= tFactor;
		tXyd[1] *= tFactor;
	}
	
	public void onDraw(Canvas pCanvas, int pRadius, Paint pFillPaint, Paint pShadowPaint) {
		if (!mCulled) {
			float[] tXyd = mXyd;
			// Maps x and y from -1..1 onto 0..2r, with y flipped because canvas y grows downward.
			// For example, x = 0 lands on the center r.
			float tX = pRadius * (1 + tXyd[0]);
			float tY = pRadius * (1 - tXyd[1]);
			float tScreenDensity = ArApplication.getScreenDensity();

			pCanvas.drawCircle(tX, tY - 1.5f, SHADOW_RADIUS * tScreenDensity, pShadowPaint);
			pCanvas.drawCircle(tX, tY, FILL_RADIUS * tScreenDensity, pFillPaint);
		}
	}
	
	public boolean isCulled() {
		return mCulled;
	}
	
	public void print() {
		Log.d(LOG_TAG, "ArRadarDot x: " + mXyd[0] + ", y: " + mXyd[1] + ", d: " + mXyd[2] + ", c: " + mCulled);
	}
	
}
