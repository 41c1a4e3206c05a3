package com.pelrorix.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The surface a GLRenderManager draws on; the host's GLSurfaceView runs the GL thread.
 */
public class GLView extends GLSurfaceView {

	public GLView(Context context) {
		super(context);
	}

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
