/*
 * Configures the AR application around a single Panoramio photo layer: getLayerCount reports one
 * layer, addLayer builds a PanoramioPhotos for it, and getConfiguration supplies the camera
 * layout, GL view id, empty-result and help layouts, splash and radar settings, with
 * setDistances(true).
 */
package com.pelrorix.photosaround;

import android.graphics.Color;

import com.pelrorix.ar.ArApplication;
import com.pelrorix.ar.ArConfiguration;
import com.pelrorix.ar.ArRadarConfiguration;
import com.pelrorix.ar.ArSplashConfiguration;
import com.pelrorix.layer.Layer;

/**
 * A Panoramio example of building an {@link ArApplication}.
 */
public class PanoramioApplication extends ArApplication {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "PanoramioApplication";

    /** Our AR configuration */
    private ArConfiguration mConfiguration;

    public void setDefaultApiKey() {
    }

    public void setAlternateApiKey() {
    }

    @Override
    protected int getLayerCount() {
        return 1;
    }

    @Override
    protected Layer addLayer(int index) {
        // The index is ignored; with a layer count of one, each call yields a fresh
        // PanoramioPhotos bound to this application.
        return new PanoramioPhotos(this);
    }

    @Override
    public ArConfiguration getConfiguration() {
        // Built on the first call and cached, so every later call returns the same ArConfiguration
        // instance.
        if (mConfiguration == null) {
            mConfiguration = new ArConfiguration(R.layout.ar_camera,
                    R.id.gl,
                    R.layout.panoramio_nolobs,
                    R.layout.panoramio_help,
                    new ArSplashConfiguration(R.layout.panoramio_progress,
                            R.string.panoramio_load_lobs)
                            .setLogoId(R.drawable.panoramio_logo)
                            .setColor(Color.WHITE),
                    new ArRadarConfiguration(R.layout.radar,
                            R.layout.radar_fov))
                    .setDistances(true);
        }
        return mConfiguration;
    }

    @Override
    public boolean getOrientation() {
        return false;
    }
}
