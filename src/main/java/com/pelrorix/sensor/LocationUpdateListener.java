/*
 * Callback pair that receives fine-accuracy and coarse-accuracy fixes separately.
 */
package com.pelrorix.sensor;

import android.location.Location;

public interface LocationUpdateListener {
	void onFineLocation(Location location);
	void onCoarseLocation(Location location);
}
