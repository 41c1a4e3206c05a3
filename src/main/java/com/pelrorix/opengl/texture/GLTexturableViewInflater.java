/*
 * Holds one static LayoutInflater, which setInflater must supply before any inflate call; each
 * inflate wraps a view built without a parent in a GLTexturableView.
 */
package com.pelrorix.opengl.texture;

import android.view.LayoutInflater;

/**
 * Inflates layouts for textures, without a parent.
 */
public class GLTexturableViewInflater {
	private static LayoutInflater sInflater;

	public static void setInflater(LayoutInflater inflater) {
		sInflater = inflater;
	}

	public static GLTexturableView inflate(int layoutId) {
		return new GLTexturableView(sInflater.inflate(layoutId, null));
	}
}
