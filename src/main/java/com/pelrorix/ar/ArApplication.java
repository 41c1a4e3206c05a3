/*
 * Lazily builds one model and one layer set on first use and forwards the activity's pause and
 * resume calls to both. Subclasses supply the configuration and orientation flag, and add layers
 * by overriding getLayerCount and addLayer; with the defaults no layers are added. load sets up
 * texture bitmap pools just once per instance, and the screen density is kept statically for all
 * callers.
 */
package com.pelrorix.ar;

import android.app.Application;

import com.pelrorix.image.ImageDownloader;
import com.pelrorix.layer.Layer;
import com.pelrorix.layer.LayerUpdateListener;
import com.pelrorix.layer.Layers;
import com.pelrorix.opengl.texture.GLTextureManager;

public abstract class ArApplication extends Application {
	/**
	 * Stays 1 until the activity sets the density in onCreate.
	 */
	private static float sDensity = 1f;
	private boolean mLoaded;
	private Layers mLayers;
	private ArModel mModel;

	private ArModel getModel() {
		ArModel model = mModel;
		// The first call from setGLView, onActivityPause or onActivityResume creates the model,
		// and ImageDownloader.create runs before the ArModel constructor.
		if (model == null) {
			ImageDownloader.create(this);
			model = new ArModel(this);
			mModel = model;
		}
		return model;
	}

	protected Layers getLayers() {
		Layers layers = mLayers;
		if (layers == null) {
			layers = new Layers(this);

			// Each index from 0 to getLayerCount() - 1 goes to addLayer, and its result is added
			// as returned, null included.
			int layerCount = getLayerCount();
			for (int i = 0; i < layerCount; i++) {
				layers.addLayer(addLayer(i));
			}
			
			mLayers = layers;
		}
		return layers;
	}
	
	public abstract ArConfiguration getConfiguration();
	public abstract boolean getOrientation();
	
	protected int getLayerCount() {
		return 0;
	}
	
	protected Layer addLayer(int index) {
		return null;
	}

	int setLayerUpdateListener(LayerUpdateListener listener,
			int capacity) {
		return getLayers().setUpdateListener(listener, capacity);
	}

	public void onActivityPause() {
		getModel().onPause();
		getLayers().onPause();
	}

	public void onActivityResume() {
		getModel().onResume(this);
		getLayers().onResume();
	}

	public final void setGLView(ArGLView view) {
		getModel().setGLView(view);
	}

	public void load() {
		// The flag makes later calls do nothing, so the pools grow only once.
		if (!mLoaded) {
			GLTextureManager.increaseBitmapPool(20, 256, true);
			GLTextureManager.increaseBitmapPool(1, 128, false);
			mLoaded = true;
		}
	}
	
	public static void setScreenDensity(float density) {
		sDensity = density;
	}

	public static float getScreenDensity() {
		return sDensity;
	}
}
