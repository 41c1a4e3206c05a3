/*
 * Hands lists of Lobs to a LayerUpdateListener on the thread that created the Handler. onLobs
 * stores the list as a Mob array and posts this Runnable, and run passes the latest stored array
 * to the listener. An onLobs call that lands before a pending post runs replaces the array, so the
 * listener only sees the newest list, possibly twice.
 */
package com.pelrorix.layer.mob;

import android.location.Location;
import android.os.Handler;

import com.pelrorix.layer.LayerUpdateListener;
import com.pelrorix.layer.lob.Lob;
import com.pelrorix.layer.lob.LobObserver;

import java.util.ArrayList;

public class MobObserver extends LobObserver implements Runnable {
    
    private static final String LOG_TAG = "MobObserver";
    
    private LayerUpdateListener mListener;
    
    private Handler mHandler;
    private Mob[] mMobs;
    
    public MobObserver() {
        mHandler = new Handler();
    }
    
    public void setUpdateListener(LayerUpdateListener listener) {
        mListener = listener;
    }
    
    public void clear() {
        LayerUpdateListener listener = mListener;
        if (listener != null) {
            listener.onClearMobs();
        }
    }
    
    public synchronized void onLobs(ArrayList<Lob> lobs) {
        Mob[] mobs = new Mob[lobs.size()];
        // The array is exactly the list's size, so toArray fills it in place; any element that is
        // not a Mob raises ArrayStoreException.
        lobs.toArray(mobs);
        mMobs = mobs;
        
        mHandler.post(this);
    }
    
    /**
     * Synchronized with onLobs, so run reads the array that was stored last.
     */
    public synchronized void run() {
        LayerUpdateListener listener = mListener;
        if (listener != null) {
            listener.onMobs(mMobs);
        }
    }
    
    public void onLocation(Location location) {
        LayerUpdateListener listener = mListener;
        if (listener != null) {
            listener.onMobsLocationChanged((float)location.getLatitude(), (float)location.getLongitude());
        }
    }
}
