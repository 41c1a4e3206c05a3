package com.pelrorix.ar;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrorix.opengl.GLController;
import com.pelrorix.opengl.GLView;

/**
 * The GL view of the main layout. Its touch and key listeners are the render context's.
 */
public class ArGLView extends GLView implements GLController {

	public ArGLView(Context context) {
		super(context);
	}

	public ArGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
