package com.pelrorix.layer.sob;

import android.location.Location;

import com.pelrorix.geo.Geo;
import com.pelrorix.layer.Layer;

/**
 * Thread that calls Layer.requestSobs with the last accepted position each time one is asked for.
 * onLocation decides which locations justify a request.
 */
public class SobFinder extends Thread {
    
    private static final String LOG_TAG = "SobFinder";
    
    /**
     * 3600000 ms is one hour.
     */
    private static final long MIN_FORCE_REFRESH_TIME = 3600000;
    private static final float MIN_FORCE_REFRESH_DISTANCE = 50;
    
    private Layer mLayer;
    
    private long mLastUpdate;
    private float mLatitude;
    private float mLongitude;
    /**
     * Requests asked for and not yet made, so none is lost while the thread is busy.
     */
    private int mRequested;
    
    public SobFinder(Layer layer) {
        mLastUpdate = 0;
        // 1000 marks "no location yet", so the first onLocation always triggers a request.
        mLatitude = Geo.INVALID_COORDINATE;
        mLongitude = Geo.INVALID_COORDINATE;
        
        mLayer = layer;
        
        setName(LOG_TAG);
    }
    
    public void run() {
        for (;;) {
            float latitude;
            float longitude;
            try {
                synchronized (this) {
                    // A request asked for during requestSobs is made right after it.
                    while (mRequested == 0) {
                        wait();
                    }
                    --mRequested;
                    
                    // The pair is copied under the lock so the request, made outside it, uses one
                    // consistent position.
                    latitude = mLatitude;
                    longitude = mLongitude;
                }
                mLayer.requestSobs(latitude, longitude);
                
            } catch(InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        // Reached only after an interrupt.
        mLayer.requestDone();
    }
    
    public synchronized void onLocation(final Location location) {
        float lastLatitude = mLatitude;
        float lastLongitude = mLongitude;
        
        float currentLatitude = (float)location.getLatitude();
        float currentLongitude = (float)location.getLongitude();
        
        long currentTime = System.currentTimeMillis();
        
        // Refresh when there is no previous location, the last update is older than an hour
        // or the location has moved far enough.
        if (lastLatitude == Geo.INVALID_COORDINATE
                || currentTime - mLastUpdate > MIN_FORCE_REFRESH_TIME
                || Geo.getDistance(lastLatitude, lastLongitude,
                        currentLatitude, currentLongitude) > MIN_FORCE_REFRESH_DISTANCE) {
            mLastUpdate = currentTime;
            mLatitude = currentLatitude;
            mLongitude = currentLongitude;
            ++mRequested;
            notifyAll();
        } else {
            // Nothing to look up, so report the request as done
            mLayer.requestDone();
        }
    }
    
    public synchronized void refresh() {
        // Repeats the request at the last accepted position without resetting mLastUpdate.
        ++mRequested;
        notifyAll();
    }
}
