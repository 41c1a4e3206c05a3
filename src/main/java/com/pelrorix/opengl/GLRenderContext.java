/*
 * Contract that a GLRenderManager drives: it reads needsDepth and needsTranslucent once at
 * construction, then forwards view setup, surface, viewport, frame and lifecycle calls.
 */
package com.pelrorix.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Handles surface prepose, surface changes and rendering
 */
public interface GLRenderContext {

	public void setController(GLController controller);
	
	public boolean needsDepth();
	public boolean needsTranslucent();
	public void prepareView(GLView view);

	public void onViewPortChanged(GL10 gl, int[] mViewPort);

	public void onSurfaceCreated(GL10 gl);

	public void onDrawFrame(GL10 gl);
	
	public void onResume();
	public void onPause();
	public void onTexturesLost();
	
}
