/*
 * Abstract Lob subtype that writes its title, coordinates, id and image URL into ContentValues
 * under SobDatabase column names; the image column is left out when there is no image.
 */
package com.pelrorix.layer.sob;

import android.content.ContentValues;

import com.pelrorix.layer.lob.Lob;

public abstract class Sob extends Lob {
    
    public Sob() {
    }
    
    public void putContentValues(ContentValues cv) {
        cv.put(SobDatabase.Sobs.TITLE, mTitle);
        cv.put(SobDatabase.Sobs.LATITUDE, mLatitude);
        cv.put(SobDatabase.Sobs.LONGITUDE, mLongitude);
        cv.put(SobDatabase.Sobs.PROVIDER_ID, mId);
        if (mImage != null) {
            cv.put(SobDatabase.Sobs.IMAGE, mImage.toExternalForm());
        }
    }
    
}
