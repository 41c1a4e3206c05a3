/*
 * Oriented quad showing one lob's detail view: it rebuilds its texture when an image requested by
 * that view arrives, and it purges the lob's details on removal.
 */
package com.pelrorix.ar;

import android.graphics.drawable.Drawable;

import com.pelrorix.image.ImageDownloadListener;

public class ArDetailView extends ArOrientedView implements ImageDownloadListener {
	private static final String LOG_TAG = "ArDetailView";
	private ArLob mLob;
	
	public synchronized void setLob(ArLob lob) {
		mLob = lob;
		// Passing this as the image listener makes onImageReady rebuild the view once images
		// arrive.
		setView(lob.createDetailView(this), false);
	}
	
	public synchronized void remove() {
		super.remove();
		mLob.purgeDetails();
	}

	public void onImageReady(Drawable image) {
		// Rebuilds only when a texture exists, so after remove has cleared it a late image does
		// nothing.
		if (deleteTexture()) {
			setLob(mLob);
		}
	}
}
