/*
 * Holds the layout resource ids and the splash and radar sub-configurations that the activity and
 * render code read. Every value is fixed by the constructor except the distances flag, whose
 * setter returns this so it can be chained right after construction.
 */
package com.pelrorix.ar;

public class ArConfiguration {
	private int mMainLayoutId;
	private int mGlLayoutId;
	private int mNoLobsLayoutId;
	private int mHelpLayoutId;
	private boolean mHasDistances;
	private ArRadarConfiguration mRadarConfiguration;
	private ArSplashConfiguration mSplashConfiguration;

	public ArConfiguration(int mainLayoutId, int glLayoutId, int noLobsLayoutId, int helpLayoutId, ArSplashConfiguration splashConfig, ArRadarConfiguration radarConfig) {
		// Distances are shown by default; setDistances(false) turns them off after construction.
		mHasDistances = true;
		mMainLayoutId = mainLayoutId;
		mGlLayoutId = glLayoutId;
		mNoLobsLayoutId = noLobsLayoutId;
		mHelpLayoutId = helpLayoutId;
		mSplashConfiguration = splashConfig;
		mRadarConfiguration = radarConfig;
	}
	
	public ArSplashConfiguration getSplashConfiguration() {
		return mSplashConfiguration;
	}
	
	public ArConfiguration setDistances(boolean hasDistances) {
		mHasDistances = hasDistances;
		return this;
	}
	
	public boolean hasDistances() {
		return mHasDistances;
	}
	
	public ArRadarConfiguration getRadarConfiguration() {
		return mRadarConfiguration;
	}

	public int getMainLayoutId() {
		return mMainLayoutId;
	}

	public int getGlLayoutId() {
		return mGlLayoutId;
	}

	public int getNoLobsLayoutId() {
		return mNoLobsLayoutId;
	}

	public int getHelpLayoutId() {
		return mHelpLayoutId;
	}
}
