/*
 * Represents one Panoramio photo as a Sob, built either from a JSON entry of the photos array or
 * through the no-arg constructor and setCustomString, which restores the owner, page URL and
 * detail URL that putContentValues packs into one custom column. The thumbnail URL is kept in the
 * inherited image field, and a larger detail URL is derived from it by swapping the size segment.
 * The photo supplies a small view with distance and thumbnail, and a detail view whose image opens
 * mUrl when tapped.
 */
package com.pelrorix.photosaround;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorix.image.ImageDownloadListener;
import com.pelrorix.image.ImageDownloader;
import com.pelrorix.layer.lob.LobJsonRequest;
import com.pelrorix.layer.sob.Sob;
import com.pelrorix.layer.sob.SobDatabase;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.opengl.texture.GLTexturableViewInflater;
import com.pelrorix.utils.JSONException;
import com.pelrorix.utils.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A Panoramio photo object.
 */
public class PanoramioPhoto extends Sob implements View.OnClickListener {
    /**
     * Name of the JSON array holding the photo entries; PanoramioRequest returns it as its lob
     * array field.
     */
    static final String LOB_ARRAY_FIELD = "photos";
    private static final String LOG_TAG = "PanoramioPhoto";

    /* JSON field names */
    private static final String FIELD_ID = "photo_id";
    private static final String FIELD_OWNER = "owner_name";
    private static final String FIELD_TITLE = "photo_title";
    private static final String FIELD_URL = "photo_url";
    private static final String FIELD_LATITUDE = "latitude";
    private static final String FIELD_LONGITUDE = "longitude";
    private static final String FIELD_PHOTO = "photo_file_url";

    /** Separates the owner from the URLs in the custom string */
    private static final String OWNER_DELIMITER = "&%#";

    /** The photo owner name */
    private String mOwner;

    /**
     * Web page of the photo, opened by onClick and required by isComplete.
     */
    private String mUrl;

    /** Bigger photo */
    private URL mDetail;

    public PanoramioPhoto() {
    }

    public PanoramioPhoto(JSONObject json) {
        mId = LobJsonRequest.findTextField(json, FIELD_ID);
        mOwner = LobJsonRequest.findTextField(json, FIELD_OWNER);
        mTitle = LobJsonRequest.findTextField(json, FIELD_TITLE);
        mUrl = LobJsonRequest.findTextField(json, FIELD_URL);
        String text = LobJsonRequest.findTextField(json, FIELD_PHOTO);
        if (text != null) {
            try {
                mImage = new URL(text);
                // Construct bigger photo URL.
                String thumbnail = PanoramioPhotos.THUMBNAIL_PHOTO_FORMAT;
                // Only the first occurrence of the thumbnail segment is replaced, so a path ending
                // in thumbnail/42.jpg becomes medium/42.jpg for the detail URL.
                int index = text.indexOf(thumbnail);
                text = text.substring(0, index)
                        + PanoramioPhotos.DETAIL_PHOTO_FORMAT
                        + text.substring(index + thumbnail.length());
                mDetail = new URL(text);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        try {
            float latitude = (float) json.getDouble(FIELD_LATITUDE);
            // Out-of-range values are dropped, leaving the field as the superclass set it;
            // latitude and longitude sit in separate try blocks so one missing field does not skip
            // the other.
            if (latitude >= -90 && latitude <= 90) {
                mLatitude = latitude;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            float longitude = (float) json.getDouble(FIELD_LONGITUDE);
            if (longitude >= -180 && longitude <= 180) {
                mLongitude = longitude;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void putContentValues(ContentValues values) {
        super.putContentValues(values);
        values.put(SobDatabase.Sobs.PROVIDER, PanoramioPhotos.NAME);
        values.put(SobDatabase.Sobs.CLASS, getClass().getName());
        // Packs the values as owner, then &%#, then the page URL, then a space and the detail URL
        // when one exists; setCustomString splits them in that order.
        String detail = (mDetail != null) ? " " + mDetail.toExternalForm() : "";
        values.put(SobDatabase.Sobs.CUSTOM,
                mOwner + OWNER_DELIMITER + mUrl + detail);
    }

    @Override
    public boolean isComplete() {
        // The detail URL is not required, since createDetailView falls back to the thumbnail.
        return super.isComplete() && mImage != null && mUrl != null
                && mOwner != null;
    }

    @Override
    protected void setCustomString(String custom) {
        // Without the delimiter the whole string is read as URL data and mOwner keeps its previous
        // value.
        int index = custom.indexOf(OWNER_DELIMITER);
        if (index != -1) {
            mOwner = custom.substring(0, index);
            custom = custom.substring(index + OWNER_DELIMITER.length());
        }
        // The first space separates page URL from detail URL, so a page URL must not contain a
        // space; with no space the detail URL is cleared.
        index = custom.indexOf(" ");
        if (index != -1) {
            mUrl = custom.substring(0, index);
            try {
                mDetail = new URL(custom.substring(index + 1));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            mUrl = custom;
            mDetail = null;
        }
    }
    
    @Override
    public void purgeDetails() {
        super.purgeDetails();
        // Also purges the cached detail image, on top of what the superclass purges.
        ImageDownloader.purgeImage(mDetail);
    }

    @Override
    public GLTexturableView createLobView() {
        return GLTexturableViewInflater.inflate(R.layout.panoramio_sob);
    }
    
    @Override
    public void onUpdateLobView(GLTexturableView view, String distance) {
        ((TextView) view.findViewById(R.id.panoramio_distance))
                .setText(distance);
        ImageView imageView = ((ImageView) view
                .findViewById(R.id.panoramio_image));
        // If getImage returns null here, the generic lob drawable is shown instead; no listener is
        // passed.
        Drawable image = ImageDownloader.getImage(getImage(), null);
        if (image != null) {
            imageView.setImageDrawable(image);
        } else {
            imageView.setImageResource(R.drawable.lob);
        }
    }

    @Override
    public GLTexturableView createDetailView(
            ImageDownloadListener listener, String distance) {
        GLTexturableView view = GLTexturableViewInflater
                .inflate(R.layout.panoramio_detail);
        ImageView imageView = ((ImageView) view
                .findViewById(R.id.panoramio_image));
        // Prefers the medium-size detail image and falls back to the thumbnail, handing the
        // caller's listener to both requests.
        Drawable image = ImageDownloader.getImage(mDetail, listener);
        if (image == null) {
            // Use thumbnail if we cannot get an image yet.
            image = ImageDownloader.getImage(getImage(), listener);
        }
        if (image != null) {
            imageView.setImageDrawable(image);
        }
        TextView titleTextView = (TextView) view
                .findViewById(R.id.panoramio_title);
        titleTextView.setText(mTitle);
        TextView ownerTextView = (TextView) view
                .findViewById(R.id.panoramio_owner);
        ownerTextView.setText("by " + mOwner);
        // The click listener is attached only when a page URL exists, which keeps onClick from
        // parsing a null URL.
        if (mUrl != null) {
            imageView.setOnClickListener(this);
        }
        return view;
    }
    
    @Override
    public void onClick(View view) {
        Uri uri = Uri.parse(mUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Lets startActivity succeed when mContext is not an Activity, which otherwise rejects the
        // call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
