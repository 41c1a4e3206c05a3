/*
 * Oriented view whose content is inflated from a layout resource id, with inheritBitmap passed
 * through to its texture.
 */
package com.pelrorix.ar;

import com.pelrorix.opengl.texture.GLTexturableViewInflater;

public class ArOrientedLayoutView extends ArOrientedView {
	
	public ArOrientedLayoutView(int layoutId, boolean inheritBitmap) {
		setView(GLTexturableViewInflater.inflate(layoutId), inheritBitmap);
	}
}
