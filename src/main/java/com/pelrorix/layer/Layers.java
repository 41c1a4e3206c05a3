package com.pelrorix.layer;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrorix.sensor.LocationUpdater;
import com.pelrorix.sensor.UpdateServiceException;

import java.util.ArrayList;

/**
 * Creates the Layers
 */
public class Layers {
	
	/** 
	 * Shared prefs key suffix for the API key
	 */
	private static final String PREFS_API_KEY = "_apikey";

	/** 
	 * Shared prefs file
	 */
	private static final String PREFERENCES = "RealityPrefs";
	
	/** 
	 * List with all the Layers
	 */
	private ArrayList<Layer> mLayers;

	/** 
	 * Location updates provider
	 */
	private LocationUpdater mLocationUpdater;

	/** 
	 * The layer that is in focus
	 */
	private Layer mCurrent;
	
	/**
	 * Context
	 */
	private Context mContext;
		
	/**
	 * The last layer added is the one in focus, and it alone is affected by updateApiKey.
	 */
	public Layers(Context context) {
		mContext = context;
		mLocationUpdater = new LocationUpdater();
		mLayers = new ArrayList<Layer>();
	}
	
	/**
	 * Add a new layer
	 * @param layer
	 */
	public void addLayer(Layer layer) {
		
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// The key is the layer name plus "_apikey", so layers with the same name share a stored
		// key. Without a stored key the layer's default is used.
		String apiKey = prefs.getString(layer.getName() + PREFS_API_KEY, layer.getDefaultApiKey());
		layer.updateApiKey(apiKey);
		
		mLocationUpdater.addListener(layer);
		mLayers.add(layer);
		mCurrent = layer;
	}
	/**
	 * Pause Layer Service
	 */
	public void onPause() {
		mLocationUpdater.onPause();
		for (Layer layer: mLayers){
			layer.onPause();
		}
	}
	
	/**
	 * Resume LayerService
	 */
	public void onResume() {
		try {
			mLocationUpdater.onResume(mContext);
		} catch (UpdateServiceException e) {
			// A failed location resume is only logged, and the layers are still resumed.
			e.printStackTrace();
		}
		
		for (Layer layer: mLayers){
			layer.onResume();
		}		
	}

	public int setUpdateListener(LayerUpdateListener listener, int maxLobs) {
		// Share the max lobs evenly between the layers
		int max_lobs = maxLobs/ mLayers.size();
		for (Layer layer: mLayers){
			layer.setUpdateListener(listener, max_lobs);
		}
		
		return max_lobs;
	}

	/**
	 * Update API key, this will only work on layer that is in focus.
	 * @param value
	 */
	public void updateApiKey(String value) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Requires at least one added layer, otherwise mCurrent is null.
		edit.putString(mCurrent.getName() + PREFS_API_KEY, value);
		// commit writes synchronously, so the key is stored before the layer reloads.
		edit.commit();
		
		mCurrent.updateApiKey(value);		
	}
}
