package com.pelrorix.image;

import android.graphics.drawable.Drawable;

/**
 * Callback interface used by image downloading.
 */

public interface ImageDownloadListener {

    /**
     * Called when an image has been downloaded.
     * 
     * @param image Drawable image
     */
    void onImageReady(Drawable image);
}
