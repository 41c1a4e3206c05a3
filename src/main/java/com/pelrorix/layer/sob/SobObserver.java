/*
 * Caches Sobs in SobDatabase and streams them, nearest first, to a LayerUpdateListener. onLobs
 * updates or inserts each received Sob, stamps its modified date, then posts this Runnable. run
 * deletes rows older than a day, queries this layer's rows sorted by squared degree distance from
 * the last accepted position, reports the distance of the last row within Layer.getMaxLobs, then
 * sends the rows. onLocation reruns the query, without that report, when the position is unset,
 * older than an hour, or farther than MIN_FORCE_REFRESH_DISTANCE by Geo.getDistance. run and
 * onLocation both end with Layer.requestDone.
 */
package com.pelrorix.layer.sob;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;

import com.pelrorix.geo.Geo;
import com.pelrorix.layer.Layer;
import com.pelrorix.layer.LayerUpdateListener;
import com.pelrorix.layer.lob.Lob;
import com.pelrorix.layer.lob.LobObserver;

import java.util.ArrayList;

public class SobObserver extends LobObserver implements Runnable {
    
    private static final String LOG_TAG = "SobObserver";
    
    private static final long EXPIRATION_TIMEOUT = 24*60*60*1000L; // 24 hours in ms
    
    private static final long MIN_FORCE_REFRESH_TIME = 3600000;
    private static final float MIN_FORCE_REFRESH_DISTANCE = 50;
    
    private static final String[] PROJECTION = new String[] {
        SobDatabase.Sobs.CLASS,
        SobDatabase.Sobs.PROVIDER_ID,
        SobDatabase.Sobs.TITLE,
        SobDatabase.Sobs.LATITUDE,
        SobDatabase.Sobs.LONGITUDE,
        SobDatabase.Sobs.IMAGE,
        SobDatabase.Sobs.CUSTOM};
    
    private Context mContext;
    private ContentResolver mContentResolver;
    /**
     * Created in the constructor, so run executes on the constructing thread's Looper.
     */
    private Handler mHandler;
    
    private Layer mLayer;
    private LayerUpdateListener mListener;
    
    /**
     * Last accepted position and the time it was accepted; onResume sets INVALID_COORDINATE to
     * mean none, and before that the fields hold 0.
     */
    private long mLastUpdate;
    private float mLatitude;
    private float mLongitude;
    
    public SobObserver(final Context context, Layer layer) {
        mContext = context;
        mContentResolver = context.getContentResolver();
        mHandler = new Handler();
        
        mLayer = layer;
    }
    
    public void setUpdateListener(LayerUpdateListener listener) {
        mListener = listener;
    }
    
    public void clear() {
        // modified>0 matches every row whose modified date is positive, which insert's default and
        // onLobs both produce.
        mContentResolver.delete(SobDatabase.Sobs.CONTENT_URI, "modified>0", null);
        LayerUpdateListener listener = mListener;
        if (listener != null) {
            listener.onClearSobs();
        }
    }
    
    public synchronized void onLobs(ArrayList<Lob> lobs) {
        ContentResolver cr = mContentResolver;
        // The two ? placeholders are filled in order, first with the layer name and then with the
        // Sob's id.
        String where = "(" + SobDatabase.Sobs.PROVIDER + "=?) AND (" + SobDatabase.Sobs.PROVIDER_ID + "=?)";
        String provider = String.valueOf(mLayer.getName());
        
        int n = lobs.size();
        Sob sob;
        ContentValues values;
        int rows;
        for (int i = 0; i < n; ++i) {
            sob = (Sob)lobs.get(i);
            values = new ContentValues();
            sob.putContentValues(values);
            // Stamping modified on each write keeps the row out of the 24-hour expiry in query.
            values.put(SobDatabase.Sobs.MODIFIED_DATE, System.currentTimeMillis());
            rows = cr.update(SobDatabase.Sobs.CONTENT_URI, values, where,
                    new String[] {provider, String.valueOf(sob.getId())});
            // When no row matched the update, the Sob is new, so it is inserted with the same
            // values.
            if (rows == 0) {
                cr.insert(SobDatabase.Sobs.CONTENT_URI, values);
            }
        }
        
        // Deliver the stored Sobs on the handler's thread
        mHandler.post(this);
    }
    
    /**
     * Builds one Sob per row from the cursor's current position onward and passes each to the
     * listener until the listener returns 0; a non-null cursor is closed and onSobsDone is sent
     * afterwards.
     */
    private void sendSobs(Cursor cursor, LayerUpdateListener listener) {
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex(SobDatabase.Sobs.PROVIDER_ID);
            int titleIndex = cursor.getColumnIndex(SobDatabase.Sobs.TITLE);
            int latitudeIndex = cursor.getColumnIndex(SobDatabase.Sobs.LATITUDE);
            int longitudeIndex = cursor.getColumnIndex(SobDatabase.Sobs.LONGITUDE);
            int imageIndex = cursor.getColumnIndex(SobDatabase.Sobs.IMAGE);
            int customIndex = cursor.getColumnIndex(SobDatabase.Sobs.CUSTOM);
            int classIndex = cursor.getColumnIndex(SobDatabase.Sobs.CLASS);
            while (cursor.moveToNext()) {
                // The class column holds a class name for Class.forName; if creation fails, the
                // resulting null Sob is still passed to the listener.
                Sob sob = createSob(
                        cursor.getString(classIndex),
                        cursor.getString(idIndex),
                        cursor.getString(titleIndex),
                        cursor.getFloat(latitudeIndex),
                        cursor.getFloat(longitudeIndex),
                        cursor.getString(imageIndex),
                        cursor.getString(customIndex));
                if (listener.onSob(sob) == 0) {
                    break;
                }
            }
            cursor.close();
            listener.onSobsDone();
        }
    }
    
    /**
     * Instantiates the class by reflection through its no-argument constructor; any failure is
     * printed and null is returned.
     */
    private Sob createSob(String className, String id, String title, float latitude, float longitude, String image, String custom) {
        Sob sob = null;
        try {
            Class<?> c = Class.forName(className);
            sob = (Sob)c.newInstance();
            sob.setContext(mContext);
            sob.setProperties(id, title, latitude, longitude, image, custom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sob;
    }
    
    private Cursor query() {
        // Remove all stale Sobs
        String expirationTime = String.valueOf(System.currentTimeMillis() - EXPIRATION_TIMEOUT);
        // Deletes rows modified before now minus 24 hours; at now=100000000 the cutoff is
        // 13600000.
        mContentResolver.delete(SobDatabase.Sobs.CONTENT_URI, SobDatabase.Sobs.MODIFIED_DATE + "<" + expirationTime, null);
        // Query the database for sorted Sobs
        String latitudeDelta = "(" + SobDatabase.Sobs.LATITUDE + " - (" + mLatitude + "))";
        String longitudeDelta = "(" + SobDatabase.Sobs.LONGITUDE + " - (" + mLongitude + "))";
        // The ascending sort puts the nearest row first, and only rows whose provider equals this
        // layer's name are returned.
        return mContentResolver.query(
                SobDatabase.Sobs.CONTENT_URI,
                PROJECTION,
                "(" + SobDatabase.Sobs.PROVIDER + " = '" + mLayer.getName()+"')",
                null,
                latitudeDelta+" * "+latitudeDelta+" + "+longitudeDelta+" * "+longitudeDelta);
     }
    
    /**
     * Runs on the handler's thread after onLobs; requestDone is called even when there is no
     * listener or no cursor.
     */
    public void run() {
        final LayerUpdateListener listener = mListener;
        if (listener != null) {
            Cursor cursor = query();
            if (cursor != null) {
                int maxSobCount = Layer.getMaxLobs();
                int count = cursor.getCount();
                if (count > 0) {
                    // Seeks to the last row that fits the limit to measure the farthest distance
                    // that can be sent; with count 80 and max 50 it reads row 49.
                    if (cursor.moveToPosition((count > maxSobCount ? maxSobCount : count) - 1)) {
                        int latitudeIndex = cursor.getColumnIndex(SobDatabase.Sobs.LATITUDE);
                        int longitudeIndex = cursor.getColumnIndex(SobDatabase.Sobs.LONGITUDE);
                        float latitudeDelta = cursor.getFloat(latitudeIndex) - mLatitude;
                        float longitudeDelta = cursor.getFloat(longitudeIndex) - mLongitude;
                        // Kept squared, on the same scale as the sort key.
                        float maxDistance = latitudeDelta*latitudeDelta + longitudeDelta*longitudeDelta;
                        listener.onSobsStartMaxDistance(maxDistance);
                        // Rewinds to before the first row, because sendSobs advances with
                        // moveToNext.
                        cursor.moveToPosition(-1);
                        sendSobs(cursor, listener);
                    }
                } else {
                    // An empty result clears the listener's Sobs instead of sending an empty
                    // batch.
                    cursor.close();
                    listener.onClearSobs();
                }
            }
        }
        // Tell the layer that the request is finished
        mLayer.requestDone();
    }
    
    public void onLocation(Location location) {
        LayerUpdateListener listener = mListener;
        
        float lastLatitude = mLatitude;
        float lastLongitude = mLongitude;
        float currentLatitude = (float)location.getLatitude();
        float currentLongitude = (float)location.getLongitude();
        long currentTime = System.currentTimeMillis();
        
        if (listener != null) {
            // The listener hears every location, including those that do not trigger a query.
            listener.onSobsStartLocationChanged(currentLatitude, currentLongitude);
            
            if (lastLatitude == Geo.INVALID_COORDINATE
                    || currentTime - mLastUpdate > MIN_FORCE_REFRESH_TIME
                    || Geo.getDistance(lastLatitude, lastLongitude,
                            currentLatitude, currentLongitude) > MIN_FORCE_REFRESH_DISTANCE) {
                mLastUpdate = currentTime;
                mLatitude = currentLatitude;
                mLongitude = currentLongitude;
                
                // Unlike run, this sends all rows and gives no max-distance report first.
                sendSobs(query(), listener);
            }
        }
        
        // Tell the layer that the request is finished
        mLayer.requestDone();
    }
    
    public void onResume() {
        // Forgets the position, so the first location after resuming always triggers a query.
        mLastUpdate = 0;
        mLatitude = Geo.INVALID_COORDINATE;
        mLongitude = Geo.INVALID_COORDINATE;
    }
}
