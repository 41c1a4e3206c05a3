package com.pelrorix.layer;

import android.content.Context;
import android.location.Location;

import com.pelrorix.geo.Geo;
import com.pelrorix.layer.mob.MobFinder;
import com.pelrorix.layer.mob.MobObserver;
import com.pelrorix.layer.sob.SobFinder;
import com.pelrorix.layer.sob.SobObserver;
import com.pelrorix.sensor.LocationUpdateListener;

/**
 * Base for a layer that follows location updates. It counts outstanding requests and calls the
 * listener's onUpdateDone when the count falls back to zero.
 */
public abstract class Layer implements LocationUpdateListener {
	
	/** Log identification */
	private static final String LOG_TAG = "Layer";
	
	/** Maximum amount of LOB's you are allowed to display. */
	protected static int sMaxLobs;

	/** Provides MOB observations */
	protected MobObserver mMobObserver;
	/** Finds MOBs, only set if the layer provides MOBs */
	private MobFinder mMobFinder;

	/** Provides SOB observations */
	protected SobObserver mSobObserver;
	/** Finds SOBs, only set if the layer provides SOBs */
	private SobFinder mSobFinder;
	
	
	/** 
	 * Update listener, is set to NULL if no one listens
	 */
	private LayerUpdateListener mListener;

	/** 
	 * Number of requests added per update
	 */
	private int mRequestStep = 0;
	
	/** 
	 * Currently requesting
	 */
	private int mRequests = 0;
	
	/**
	 * Current api key
	 */
	protected String mApiKey = "null";
	
	/**
	 * Create a new layer
	 * @param context
	 */
	public Layer(Context context) {
		// Called from the constructor, before subclass fields are initialised, so providesMobs and
		// providesSobs must not depend on subclass instance state.
		if (providesMobs()) {
			mRequestStep++;
			mMobFinder = new MobFinder(this);
			mMobObserver = new MobObserver();
			mMobFinder.start();
		}
		
		if (providesSobs()) {
			// An update expects two requestDone calls for SOBs and one for MOBs, so a layer that
			// provides both adds 3 per update.
			mRequestStep+=2;
			mSobFinder = new SobFinder(this);
			mSobObserver = new SobObserver(context, this);
			mSobFinder.start();
		}
	}
	
	/** Provide MOB's ? */
	protected abstract boolean providesMobs();
	
	/** Request MOBs */
	protected abstract void dispatchRequestMobs();
	
	/** Provide SOB's ? */
	protected abstract boolean providesSobs();
	
	/** Request SOBs */
	protected abstract void dispatchRequestSobs(float lat, float lon);
	
	/**
	 * Set the LayerUpdateListener
	 * @param listener
	 */
	public void setUpdateListener(LayerUpdateListener listener, int maxLobs){
		mListener = listener;
		// sMaxLobs is static, so the last call sets the limit for every layer.
		sMaxLobs = maxLobs;
		if (mMobObserver != null){
			mMobObserver.setUpdateListener(listener);	
		}
		if (mSobObserver != null) {
			mSobObserver.setUpdateListener(listener);	
		}
	}
	
	/**
	 * Resume requests
	 */
	public void onResume() {
		if (mMobFinder != null) {
			mMobFinder.onResume();
		}
		if (mSobObserver != null) {
			mSobObserver.onResume();
		}		
	}
	
	/**
	 * Pause requests
	 */
	public void onPause() {
		if (mMobFinder != null) {
			mMobFinder.onPause();
		}
	}
	
	/**
	 * Get name
	 * @return
	 */
	public abstract String getName();
	
	/**
	 * Update API key
	 * @param urlApiKey
	 */
	public void updateApiKey(String urlApiKey) {
		
		  // Counts the reload as one update. Each requestDone below settles one request per
		  // observer, which leaves one SOB request open for the refresh.
		  prepareRequests();
		  mApiKey = urlApiKey;
	  
		  // Clear Data Collections
		  if (mMobObserver != null){
			  mMobObserver.clear();
			  requestDone();
		  }
		  
		  if (mSobObserver != null) {
			  mSobObserver.clear();
			  requestDone();
			  // Force Refresh
			  mSobFinder.refresh();
		  }
	  }

	/**
	 * Get default API key
	 * @return
	 */
	public abstract String getDefaultApiKey();

	/**
	 * Get max lobs
	 * @return
	 */
	public static int getMaxLobs() {
		return sMaxLobs;
	}	
	
	/**
	 * On coarse location
	 */
	@Override
	public void onCoarseLocation(Location location) {
		onLocation(location);
	}

	/**
	 * On fine location
	 */
	@Override
	public void onFineLocation(Location location) {
		onLocation(location);
	}
	
	/**
	 * On location event
	 * @param location
	 */
	private void onLocation(Location location) {
		// The counter is raised before observers and finders are notified, so their requestDone
		// calls are matched against this update.
		prepareRequests();
		
		if (mMobObserver!=null){
			mMobObserver.onLocation(location);
			mMobFinder.onLocation(location);
		}

		if (mSobObserver!=null) {
			mSobObserver.onLocation(location);
			mSobFinder.onLocation(location);
		}		
	}

	/**
	 * Request MOB
	 */
	public final void requestMobs() {
		// MOB dispatch is settled here right after dispatching. dispatchRequestSobs has no such
		// call, so SOB requests must lead to requestDone themselves.
		dispatchRequestMobs();	
		requestDone();
	}

	/**
	 * Request SOB, a latitude of 1000 means no location is known
	 */
	public final void requestSobs(float lat, float lon) {
		// A latitude of 1000 means no location. The request still counts as done, so the counter
		// can reach zero.
		if (lat!=Geo.INVALID_COORDINATE) {
			dispatchRequestSobs(lat, lon);
		} else {
			requestDone();
		}
	}
	
	/**
	 * Preparing new requests
	 */
	private synchronized void prepareRequests(){
		mRequests+=mRequestStep;
	}
	
	/**
	 * A request is done
	 */
	public synchronized void requestDone() {
		mRequests--;
		// Fires only when a decrement lands exactly on zero. Unmatched calls push the count below
		// zero and delay the callback.
		if (mRequests==0){
			if (mListener!=null) {
				mListener.onUpdateDone();
			}
		}
	}
}
