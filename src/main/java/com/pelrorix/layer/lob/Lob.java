package com.pelrorix.layer.lob;

import android.content.Context;

import com.pelrorix.geo.Geo;
import com.pelrorix.image.ImageDownloadListener;
import com.pelrorix.image.ImageDownloader;
import com.pelrorix.opengl.texture.GLTexturableView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base for a located object. The value 1000 marks an unset coordinate, and only complete Lobs are
 * kept by LobJsonRequest.
 */
public abstract class Lob {
	
	/** Identification */
	protected String mId;

	/** Title */
	protected String mTitle;
	
	/** Location, 1000 means unset */
	protected float mLatitude = Geo.INVALID_COORDINATE;
	/**
	 * 1000 lies outside every valid latitude and longitude, so it cannot clash with a real
	 * position.
	 */
	protected float mLongitude = Geo.INVALID_COORDINATE;
	
	/** Image URL */
	protected URL mImage;
	
	/** Context */
	protected Context mContext;

	/**
	 * Passed when created
	 * @param id
	 * @param title
	 * @param lat
	 * @param lon
	 * @param imageUrl
	 * @param customString
	 */
	public void setProperties(String id, String title, float lat, float lon, String imageUrl, String customString) {
		mId = id;
		mTitle = title;
		mLatitude = lat;
		mLongitude = lon;

		// A null or malformed URL leaves mImage as it was, and a malformed one is only logged.
		if (imageUrl!=null) {
			try {
				mImage = new URL(imageUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		// Called last so that overrides can read the fields set above.
		setCustomString(customString);
	}

	/** 
	 * to be overridden to implement a custom string.
	 * Just a catch all.
	 * @param customString
	 */
	protected void setCustomString(String customString) {

	}

	/**
	 * Whether the Lob has a location, a title and an id
	 * @return
	 */
	public boolean isComplete() {
		// Exact float comparison holds because the marker is only ever assigned, never computed.
		return mLatitude!= Geo.INVALID_COORDINATE && mLongitude!= Geo.INVALID_COORDINATE && mTitle!=null && mId!=null;
	}

	/**
	 * Update the Lob view
	 * 
	 * @param view
	 * @param distance
	 */
	public abstract void onUpdateLobView(GLTexturableView view, String distance);

	/**
	 * Create the detail view
	 * @param listener
	 * @param distance
	 * @return
	 */
	public abstract GLTexturableView createDetailView(ImageDownloadListener listener, String distance);

	/**
	 * Create the Lob view
	 * @return
	 */
	public abstract GLTexturableView createLobView();

	/**
	 * Get ID
	 * @return
	 */
	public String getId(){
		return mId;
	}
	
	/**
	 * Get title
	 * @return
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Method to purge details view
	 */
	public void purgeDetails() {
		
	}
	
	/**
	 * Method to unload all purgeable data
	 */
	public void purgeAll() {
		purgeDetails();
		// mImage may be null here when no valid image URL was given.
		ImageDownloader.purgeImage(mImage);
	}

	public float getLatitude() {
		return mLatitude;
	}

	public float getLongitude() {
		return mLongitude;
	}

	public URL getImage() {
		return mImage;
	}

	/**
	 * Set context
	 * @param context
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}	
}
