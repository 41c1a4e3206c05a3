package com.pelrorix.ar;

import android.content.Context;

import com.pelrorix.opengl.GLRenderManager;
import com.pelrorix.sensor.OrientationUpdater;
import com.pelrorix.sensor.UpdateServiceException;

public class ArModel {
	private GLRenderManager mRenderManager;
	private ArRenderContext mRenderContext;

	/* This class is a wrapper of mid-level logic. It encapsulates 
	 * the AR + OpenGL ES rendering context and takes care of commands 
	 * from sensors, and user interaction requests from GUI. */
	private OrientationUpdater mOrientationUpdater;
	private ArGLView mView;

	/**
	 * The orientation updater is built first because the render context takes it.
	 */
	public ArModel(ArApplication application) {
		mOrientationUpdater = new OrientationUpdater(application.getOrientation());
		mRenderContext = new ArRenderContext(application, mOrientationUpdater, application.getConfiguration());
		mRenderManager = new GLRenderManager(mRenderContext);
	}

	/**
	 * The view may be null here; onPause and onResume check for that.
	 */
	void setGLView(ArGLView view) {
		mRenderManager.setView(view);
		mRenderContext.setController(view);
		mView = view;
	}

	/**
	 * Sensors stop first, then the render manager, then the view.
	 */
	void onPause() {
		mOrientationUpdater.onPause();
		mRenderManager.onPause();
		if (mView != null) {
			mView.onPause();
		}
	}

	/**
	 * A failure to start orientation updates is only printed; rendering still resumes.
	 */
	public void onResume(Context context) {
		try {
			mOrientationUpdater.onResume(context);
		} catch (UpdateServiceException e) {
			e.printStackTrace();
		}
		mRenderManager.onResume();
		if (mView != null) {
			mView.onResume();
		}
	}
}
