/*
 * Static helpers that switch GL ES 1.x texture and blend state and unpack packed colours into
 * floats.
 */
package com.pelrorix.opengl;

import javax.microedition.khronos.opengles.GL10;

public class GLUtilities {
	
	public static void disableTextures(GL10 gl){
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	
	public static void enableTextures(GL10 gl){
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	public static void disableBlend(GL10 gl){
		gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * Standard alpha blending: result = src*alpha + dst*(1-alpha).
	 */
	public static void enableBlend(GL10 gl){
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/**
	 * Output is RGBA order; 0x80FF0000 gives {1, 0, 0, ~0.502}. The 0xFF mask drops the sign bits
	 * from shifting a negative int.
	 */
	public static void argbToFloats(int argb,float[] rgba){
		rgba[0] = ((argb>>16)&0xFF)/255f;
		rgba[1] = ((argb>>8)&0xFF)/255f;
		rgba[2] = ((argb)&0xFF)/255f;
		rgba[3] = ((argb>>24)&0xFF)/255f;
	}

}
