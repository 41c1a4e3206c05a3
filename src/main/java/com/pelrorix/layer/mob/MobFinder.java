/*
 * Background thread that calls Layer.requestMobs at most once per PERIOD (60 seconds), and only
 * while the finder is resumed and has a location. onResume, onPause and onLocation change the
 * shared flags under the object's lock and wake the waiting thread. onPause also clears the
 * location flag, so after a resume the thread sleeps until onLocation is called again. The thread
 * exits when it is interrupted.
 */
package com.pelrorix.layer.mob;

import android.location.Location;

import com.pelrorix.layer.Layer;

public class MobFinder extends Thread {
    
    private static final String LOG_TAG = "MobFinder";
    
    private final static long PERIOD = 60000;
    
    private Layer mLayer;
    
    private boolean mHasLocation;
    private boolean mPaused;
    
    private long mNext;
    
    public MobFinder(Layer layer) {
        // Starts paused, so run waits until both onResume and onLocation have been called.
        mPaused = true;
        
        mLayer = layer;
        
        setName(LOG_TAG);
    }
    
    public synchronized void onResume() {
        if (mPaused) {
            mPaused = false;
            if (mHasLocation) {
                notifyAll();
            }
        }
    }
    
    public synchronized void onPause() {
        mPaused = true;
        mHasLocation = false;
    }
    
    public void run() {
        for (;;) {
            try {
                synchronized (this) {
                    if (mPaused || !mHasLocation) {
                        wait();
                    } else {
                        long diff = mNext - System.currentTimeMillis();
                        if (diff > 0) {
                            wait(diff);
                        }
                    }
                    // A pause or a lost location while waiting means no request now.
                    if (mPaused || !mHasLocation) {
                        continue;
                    }
                    
                    // The next deadline is set before the request, so the request's own duration
                    // does not stretch the period; a request started at t=0 makes the next one due
                    // at t=60000.
                    mNext = System.currentTimeMillis() + PERIOD;
                }
                
                mLayer.requestMobs();
                
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }
    
    public synchronized void onLocation(Location location) {
        if (!mHasLocation) {
            mHasLocation = true;
            if (!mPaused) {
                notifyAll();
            }
        }
    }
}
