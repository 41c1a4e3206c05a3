package com.pelrorix.layer;

import com.pelrorix.layer.mob.Mob;
import com.pelrorix.layer.sob.Sob;

/**
 * Callback interface between the layers and whoever uses them
 */
public interface LayerUpdateListener {
	
	/**
	 * When a full layer update is done.
	 */
	public void onUpdateDone();

	/**
	 * SOB Methods
	 */
	
	/**
	 * Clear SOB's
	 */
	public void onClearSobs();
	
	/** 
	 * @param maxDistance
	 */
	public void onSobsStartMaxDistance(float maxDistance);

	/**
	 * onUpdateDone is the separate signal that Layer sends once all requests of an update are
	 * settled.
	 */
	public void onSobsDone();
	
	/**
	 * @param lat
	 * @param lon
	 */
	public void onSobsStartLocationChanged(float lat, float lon);
	
	/**
	 * @param sob
	 * @return
	 */
	public int onSob(Sob sob);


	/**
	 * MOB methods
	 */
	
	/**
	 * Clear MOB's
	 */
	public void onClearMobs();

	/**
	 * Add MOB's
	 * @param lob
	 */
	public void onMobs(Mob[] lob);

	/**
	 * Update the location of the current MOB position
	 * @param lat
	 * @param lon
	 */
	public void onMobsLocationChanged(float lat, float lon);

}
