/*
 * Adapts a GLRenderContext to a GLView renderer. setView sets the EGL config and pixel format from
 * the context's depth and translucency flags, then registers this manager. Surface creation sets
 * GL state and the clear mask, and a surface change publishes a viewport array. Each frame clears,
 * draws through the context, then waits briefly.
 */
package com.pelrorix.opengl;

import android.graphics.PixelFormat;
import android.os.Handler;

import com.pelrorix.opengl.texture.GLTextureManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for a gl context
 */
public class GLRenderManager implements GLView.Renderer {
	
	private int mDebugCounter;
	private long mLastTime;

	private GLRenderContext mContext;
	private boolean mDepth;
	private boolean mTranslucent;
	/**
	 * Set in onSurfaceCreated to colour, plus depth when depth is needed; until then it is 0, so
	 * glClear would clear nothing.
	 */
	private int mClearMask;

	/**
	 * Handler() binds to the Looper of the thread constructing this manager, so posted work runs
	 * there rather than on the GL thread.
	 */
	private Handler mMainThread = new Handler();
	private int[] mViewPort;
	
	public GLRenderManager(GLRenderContext context){
		mContext = context;
		mDepth = context.needsDepth();
		mTranslucent = context.needsTranslucent();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLTextureManager.onDrawFrame(gl);
		gl.glClear(mClearMask);
		mContext.onDrawFrame(gl);
		// Blocks the render thread for up to 1 ms after each frame; an interrupt is printed and
		// the frame ends normally.
		synchronized (this) {
			try {
				this.wait(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		// A new array on every change, with [0] and [1] left 0 to match glViewport; 1080x1920
		// gives {0, 0, 1080, 1920}.
		mViewPort = new int[4];
		mViewPort[2] = width;
		mViewPort[3] = height;
		
		mContext.onViewPortChanged(gl, mViewPort);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,	GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_SMOOTH);
		if (mDepth) {
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);
			gl.glClearDepthf(1f);
			mClearMask = GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT;
		} else {
			gl.glDisable(GL10.GL_DEPTH_TEST);
			mClearMask = GL10.GL_COLOR_BUFFER_BIT;
		}
		mContext.onSurfaceCreated(gl);		
		GLTextureManager.onSurfaceCreated(gl);
		
		// Posted rather than called, so onTexturesLost runs after this callback, on the Handler's
		// thread.
		mMainThread.post(new Runnable(){
			public void run(){
				mContext.onTexturesLost();
			}
		});
	}
	
	public void onPause(){
		mContext.onPause();
	}
	
	public void onResume(){
		mContext.onResume();
	}
	
	/**
	 * This is called when the view has been set (binds this render manager to the view)
	 * @param view
	 */
	public void setView(GLView view) {
		// 8 bits per RGBA channel, a 16-bit depth buffer only when depth is needed, and no
		// stencil.
		view.setEGLConfigChooser(8, 8, 8, 8, (mDepth ? 16 : 0), 0);
		if (mTranslucent) {
			view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		view.setRenderer(this);
		mContext.prepareView(view);
	}
	
	public GLRenderContext getRenderContext(){
		return mContext;
	}
}
