/*
 * Receives each smoothed rotation matrix along with orientation and azimuth in degrees.
 */
package com.pelrorix.sensor;

public interface OrientationUpdateListener {
	void onOrientation(float[] rotationMatrix, float orientation, float azimuth);
}
