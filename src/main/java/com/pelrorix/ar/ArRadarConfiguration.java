/*
 * Holds the two layout resource ids that ArRadar inflates: one for the dots view and one for the
 * field-of-view view.
 */
package com.pelrorix.ar;

public class ArRadarConfiguration {
	private int mDotsLayoutId;
	private int mFovLayoutId;
	
	public ArRadarConfiguration(int dotsId, int fovId) {
		mDotsLayoutId = dotsId;
		mFovLayoutId = fovId;
	}
	
	public int getDotsLayoutId() {
		return mDotsLayoutId;
	}
	
	public int getFovLayoutId() {
		return mFovLayoutId;
	}
}
