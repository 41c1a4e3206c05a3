/*
 * Four-vertex triangle-strip rectangle. It can lie flat in XY or stand upright along a base line.
 * It is hit-tested through a GLProjection, using its first and last vertices as opposite corners.
 */
package com.pelrorix.opengl.renderable;

import android.view.MotionEvent;

import com.pelrorix.opengl.GLProjection;

import javax.microedition.khronos.opengles.GL10;

public class GLQuad extends GLTriangles {
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "GLQuad";

	public GLQuad() {
		super(GL10.GL_TRIANGLE_STRIP, 4);
	}

	/**
	 * Creates a quad with x0,y0,z & x1,y1,z
	 */
	public void applyXYVector(float x0, float y0, float x1, float y1, int z) {
		// Strip order (x0,y0), (x1,y0), (x0,y1), (x1,y1) forms two triangles sharing a diagonal.
		float[] vertices = getVertices();
		vertices[0] = x0;
		vertices[1] = y0;
		vertices[2] = z;
		
		vertices[3] = x1;
		vertices[4] = y0;
		vertices[5] = z;
		
		vertices[6] = x0;
		vertices[7] = y1;
		vertices[8] = z;
		
		vertices[9] = x1;
		vertices[10] = y1;
		vertices[11] = z;
		updateBuffer();
	}
	
	public void applyZVector(float x, float y, float z, float widthX, float widthY, float height){
		// Upright quad: the base runs from (x-widthX, y-widthY) to (x+widthX, y+widthY) at z, and
		// the top edge is raised by height.
		float[] vertices = getVertices();
		
		vertices[0] = x-widthX;
		vertices[1] = y-widthY;
		vertices[2] = z;
		
		vertices[3] = x+widthX;
		vertices[4] = y+widthY;
		vertices[5] = z;
		
		vertices[6] = x-widthX;
		vertices[7] = y-widthY;
		vertices[8] = z+height;

		vertices[9] = x+widthX;
		vertices[10] = y+widthY;
		vertices[11] = z+height;

		updateBuffer();
	}
	
	public boolean isHit(float x, float y, GLProjection proj){
		float[] v = getVertices();
		// Vertex 0 and vertex 3 are opposite corners, so v[0..2] and v[9..11] span the box.
		return proj.screenBoxContains(v[0], v[1], v[2], v[9], v[10], v[11], x, y);
	}
	
	public boolean onTouchOrtho(MotionEvent e, GLProjection proj){
		float[] v = getVertices();
		// Uses the offset and roll stored by the last render(gl, setColor, dx, dy, rz); they stay
		// 0 before any such call. The event is rewritten to quad-local coordinates.
		return proj.containsMotionEventOrtho(e, v[0], v[1], v[9], v[10], mDx, mDy, mRz);
	}

}
