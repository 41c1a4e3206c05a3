/*
 * Canvas view that draws the radar dots. setLobs() turns lobs into dots scaled against one
 * reference distance, and onDraw() paints each dot around the view's center. Both methods are
 * synchronized on the view, and the new array is assigned only after every dot is scaled, so a
 * draw sees either the old dot set or the fully scaled new one.
 */
package com.pelrorix.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ArRadarView extends View {
	private static final String LOG_TAG = "ArRadarDotsView";
	private static final float DISTANCE_MARGIN = 1.4f;
	
	private Paint mDotFillPaint;
	private Paint mDotShadowPaint;
	private ArRadarDot[] mDots;
	
	public ArRadarView(Context pContext) {
		super(pContext);
		init();
	}
	
	public ArRadarView(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
		init();
	}
	
	public ArRadarView(Context pContext, AttributeSet pAttributeSet, int pDefStyle) {
		super(pContext, pAttributeSet, pDefStyle);
		init();
	}
	
	/**
	 * Builds two paints that every dot shares: an opaque white fill and a half-transparent black
	 * shadow.
	 */
	private void init() {
		Paint tPaint = new Paint();
		tPaint.setColor(Color.WHITE);
		tPaint.setStyle(Paint.Style.FILL);
		tPaint.setAntiAlias(true);
		mDotFillPaint = tPaint;
		
		tPaint = new Paint();
		tPaint.setARGB(0x80, 0x00, 0x00, 0x00);
		tPaint.setStyle(Paint.Style.FILL);
		tPaint.setAntiAlias(true);
		mDotShadowPaint = tPaint;
	}
	
	@Override
	protected synchronized void onDraw(Canvas pCanvas) {
		super.onDraw(pCanvas);
		
		ArRadarDot[] tDots = mDots;
		if (tDots != null) {
			int tLength = tDots.length;
			if (tLength > 0) {
				// Half the measured width is the radar radius, so dot coordinates of -1..1 span
				// the full width.
				int tRadius = getMeasuredWidth() / 2;
				Paint tFillPaint = mDotFillPaint;
				Paint tShadowPaint = mDotShadowPaint;
				for (int i = 0; i < tLength; ++i) {
					tDots[i].onDraw(pCanvas, tRadius, tFillPaint, tShadowPaint);
				}
			}
		}
	}
	
	public synchronized void setLobs(ArLob[] pLobs) {
		int tLength = pLobs.length;
		ArRadarDot[] tDots = new ArRadarDot[tLength];
		if (tLength > 0) {
			for (int i = 0; i < tLength; ++i) {
				tDots[i] = new ArRadarDot(pLobs[i]);
			}
			
			// Float.MAX_VALUE stays the factor when every dot is culled.
			float tFactor = Float.MAX_VALUE;
			for (int i = 0; i < tLength; ++i) { 
				ArRadarDot tDot = tDots[i];
				if (!tDot.isCulled()) {
					// The first non-culled dot in array order sets the reference, at 1.4 times its
					// distance. For example, a distance of 50 gives a factor of 70.
					tFactor = DISTANCE_MARGIN * tDot.getDistance();
					break;
				}
			}
			
			for (int i = 0; i < tLength; ++i) {
		 		tDots[i].scale(tFactor);
			}
		}
		mDots = tDots;
	}
}
