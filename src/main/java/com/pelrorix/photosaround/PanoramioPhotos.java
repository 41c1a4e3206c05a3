/*
 * Supplies Panoramio photos as stationary objects only: providesSobs is true, providesMobs false,
 * and dispatchRequestSobs sends a bounding-box query around the given position through one reused
 * PanoramioRequest, which turns the results into PanoramioPhoto objects for mSobObserver.
 */
package com.pelrorix.photosaround;

import android.content.Context;

import com.pelrorix.geo.Geo;
import com.pelrorix.layer.Layer;

/**
 * A Panoramio POI provider.
 */
public class PanoramioPhotos extends Layer {
    /** The unique layer name returned by {@link #getName()}. */
    static final String NAME = "panoramio";
    
    /** The smaller thumbnail */
    static final String THUMBNAIL_PHOTO_FORMAT = "thumbnail";
    
    /** The bigger photo */
    static final String DETAIL_PHOTO_FORMAT = "medium";

    /** The request object */
    private PanoramioRequest mRequest;

    /** Storage for the bounding box */
    private float[] mBox;
    
    /** Default key */
    private static final String DEFAULT_API_KEY = " ";
    
    public PanoramioPhotos(Context context) {
        super(context);
        mRequest = new PanoramioRequest(context);
        // Four floats reused by every getUrl call, so URLs must not be built concurrently.
        mBox = new float[4];
    }

    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public String getDefaultApiKey() {
        return DEFAULT_API_KEY;
    }

    @Override
    protected boolean providesMobs() {
        return false;
    }

    @Override
    protected boolean providesSobs() {
        return true;
    }

    @Override
    protected void dispatchRequestSobs(float latitude, float longitude) {
        mRequest.request(mSobObserver, getUrl(latitude, longitude), null);
    }

    private String getUrl(float latitude, float longitude) {
        float[] box = mBox;
        // The box is filled for an extent of 800 around the point; the URL takes box[1] and box[3]
        // as x bounds, box[0] and box[2] as y bounds, and asks for up to sMaxLobs thumbnail-size
        // photos ordered by popularity.
        Geo.calculateBoundingBox(latitude, longitude, 800f, box);
        return "http://www.panoramio.com/map/get_panoramas.php?order=popularity&set=public"
                + "&from=0"
                + "&to=" + sMaxLobs
                + "&minx=" + box[1] + "&miny=" + box[0]
                + "&maxx=" + box[3] + "&maxy=" + box[2]
                + "&size=" + THUMBNAIL_PHOTO_FORMAT;
    }

    @Override
    protected void dispatchRequestMobs() {
    }
}
