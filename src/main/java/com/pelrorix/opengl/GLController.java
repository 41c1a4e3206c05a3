package com.pelrorix.opengl;

import android.view.View;

/**
 * Interface to communicate between model and GL
 */
public interface GLController {

	/**
	 * Mirrors the View listener setters so a render context can attach input handlers.
	 */
	public abstract void setOnKeyListener(View.OnKeyListener l);

	public abstract void setOnTouchListener(View.OnTouchListener l);

}
