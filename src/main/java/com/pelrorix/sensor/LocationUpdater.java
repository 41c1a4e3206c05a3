/*
 * Turns Android location callbacks into fine and coarse fixes for registered listeners. On start
 * it requests updates from each enabled provider that meets the accuracy criteria, wrapping each
 * one in a Provider keyed by name and tagged fine or coarse. Callbacks look up that Provider, and
 * fixes are posted to a Handler and then routed to setFineLocation or setCoarseLocation, which
 * remember the last fix of each kind. Coarse fixes are withheld while the last fine fix is under
 * five minutes older, and recent cached fixes are replayed on restart.
 */
package com.pelrorix.sensor;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LocationUpdater extends AbstractUpdater implements LocationListener {
	private static final int ACCURACY = Criteria.ACCURACY_FINE;
	
	/**
	 * Updates are requested at most once a minute and only after 50 metres of movement, and a fine
	 * fix shadows coarse ones for 5 minutes (300000 ms).
	 */
	private static final long  MINIMUM_REQUEST_TIME     = 60 * 1000;
	private static final float MINIMUM_REQUEST_DISTANCE = 50.0F;
	private static final long  KEEP_FINE_TIMEOUT        = 5 * 60 * 1000;
	

	private static final String LOG_TAG = "LocationUpdater";
	
	protected ArrayList<LocationUpdateListener> mListeners = new ArrayList<LocationUpdateListener>();

	private LocationManager mLocationManager;
	private Hashtable<String, Provider> mProviders;
	/**
	 * Built on the constructing thread's Looper, so posted location work runs on that thread
	 * rather than in the callback.
	 */
	private Handler mHandler = new Handler();
	
	private Location mLastFineLocation;
	private Location mLastCoarseLocation;
	
	public final synchronized void addListener(LocationUpdateListener listener) {
		mListeners.add(listener);
	}
	
	
	public final synchronized void removeListener(LocationUpdateListener listener) {
		int index = mListeners.indexOf(listener);
		if (index != -1) {
			mListeners.remove(index);
		}
	}
	
	
	@Override
	public synchronized void onLocationChanged(final Location location) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProviders != null) {
					Provider provider = mProviders.get(location.getProvider());
					if (provider != null) {
						provider.location(location);
					}
				}
			}
		});
	}

	@Override
	public synchronized void onProviderDisabled(String provider) {
		if (mProviders != null) {
			Provider p = mProviders.get(provider);
			if (p != null) {
				p.disabled();
			}
		}
	}

	@Override
	public synchronized void onProviderEnabled(String provider) {
		if (mProviders != null) {
			Provider p = mProviders.get(provider);
			if (p != null) {
				p.enabled();
			}
		}
	}

	@Override
	public synchronized void onStatusChanged(String provider, int status, Bundle extras) {
		if (mProviders != null) {
			Provider p = mProviders.get(provider);
			if (p != null) {
				p.available(status == LocationProvider.AVAILABLE);
			}
		}
	}
	
	
	private void setFineLocation(Location location) {
		mLastFineLocation = location;
		
		ArrayList<LocationUpdateListener> listeners = mListeners;
		for (int x=0, size=listeners.size(); x<size; x+=1) {
			listeners.get(x).onFineLocation(location);
		}
	}
	
	
	private void setCoarseLocation(Location location) {
		mLastCoarseLocation = location;
		
		// With no earlier fine fix, every coarse fix passes. For example, a fine fix at time 0
		// blocks a coarse fix at 240000 ms, and one at exactly 300000 ms, but not one at 360000
		// ms; mLastCoarseLocation is stored either way.
		boolean fineHasTimedOut = true;
		
		if (mLastFineLocation != null) {
			long timeDiff = location.getTime() - mLastFineLocation.getTime();
			fineHasTimedOut = timeDiff > KEEP_FINE_TIMEOUT;
		}
		
		if (fineHasTimedOut) {
			ArrayList<LocationUpdateListener> listeners = mListeners;
			
			for (int x=0, size=listeners.size(); x<size; x+=1) {
				listeners.get(x).onCoarseLocation(location);
			}
		}
	}

	

	@Override
	protected String getServiceName() {
		return Context.LOCATION_SERVICE;
	}


	@Override
	protected void onServiceCreated(Object service) {
		mLocationManager = (LocationManager)service;
	}


	@Override
	protected void onStartService() throws UpdateServiceException {
		Criteria criteria = new Criteria();
		
		criteria.setAccuracy(ACCURACY);
		// Only enabled providers that match ACCURACY are returned, and a null list is reported as
		// the service being unavailable.
		List<String> providerNames = mLocationManager.getProviders(criteria, true);
		if (providerNames == null) throw new UpdateServiceException(NO_SERVICE_EXCEPTION);
		
		final Criteria fine = new Criteria();
		fine.setAccuracy(Criteria.ACCURACY_FINE);
		
		// A fresh table is built on each start, and each provider is tagged fine when it also
		// meets ACCURACY_FINE, which decides the path its fixes take.
		mProviders = new Hashtable<String, LocationUpdater.Provider>();
		for (String name : providerNames) {
			LocationProvider provider = mLocationManager.getProvider(name);
		
			mProviders.put(name, new Provider(name, provider.meetsCriteria(fine)));
						
			mLocationManager.requestLocationUpdates(
					name, 
					MINIMUM_REQUEST_TIME, 
					MINIMUM_REQUEST_DISTANCE, 
					this
					);
		}
		
        // TODO remove duplication
        long last_fine_timeout = System.currentTimeMillis() - KEEP_FINE_TIMEOUT;
        // Replays cached fixes newer than five minutes so listeners get a position right after
        // resume: a fix stamped 3 minutes ago is resent, one stamped 6 minutes ago is not. The
        // coarse replay still goes through setCoarseLocation's check against the fine fix.
        Location lf = mLastFineLocation;
        if (lf != null) {
        	if (lf.getTime() > last_fine_timeout) {
        		setFineLocation(lf);
        	}
        }
        Location lc = mLastCoarseLocation;
        if (lc != null) {
        	if (lc.getTime() > last_fine_timeout) {
        		setCoarseLocation(lc);
        	}
        }
	}


	@Override
	protected void onStopService() {
		// Clearing mProviders instead of nulling it makes late callbacks find no Provider and do
		// nothing.
		mLocationManager.removeUpdates(this);
		mProviders.clear();
	}
	
	/**
	 * Per-provider record of the enabled and available flags and the last fix, with both flags
	 * starting false until a callback sets them; location hands each fix to the fine or coarse
	 * path chosen at construction.
	 */
	public class Provider {
		private static final double STATIC_LATITUDE = 0;
		private static final double STATIC_LONGITUDE = 0;

		private boolean mAvailable;
		private boolean mEnabled;
		private Location mLocation;
		private String mName;
		private boolean mIsFine;
		
		public Provider(String name, boolean isFine) {
			mName = name;
			mIsFine = isFine;
		}
		
		public void enabled() {
			mEnabled = true;
		}
		
		public void disabled() {
			mEnabled = false;
		}
		
		public void available(boolean available) {
			mAvailable = available;
		}
		
		public void location(Location location) {
			mLocation = location;
			
			if (mIsFine) {
				setFineLocation(location);
			}
			else {
				setCoarseLocation(location);
			}
		}
	}

}
