/*
 * Base for fixed-size shapes. Subclasses write 3-float vertices into the array from getVertices,
 * then call updateBuffer to copy them into a direct native-order buffer. render draws that buffer
 * with the stored mode and colour, optionally under a translate and rotate whose values are kept
 * for hit tests.
 */
package com.pelrorix.opengl.renderable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

abstract class GLTriangles {
	private float[] mVertices;
	private int mMode;
	private int mSize;
	private float[] mColors;
	private FloatBuffer mBuffer;

	protected float mDx;
	protected float mDy;
	protected float mRz;
	
	public GLTriangles(int mode, int size) {
		// size vertices × 3 floats × 4 bytes, so a quad of 4 needs 48 bytes; native order lets GL
		// read it directly.
		ByteBuffer bb = ByteBuffer.allocateDirect(size * 4 * 3);
		bb.order(ByteOrder.nativeOrder());
		mBuffer = bb.asFloatBuffer();
		mVertices = new float[size * 3];
		// Zero-filled, so the colour is transparent black until setColor.
		mColors = new float[4];
		mMode = mode;
		mSize = size;
	}

	public void setColor(float r, float g, float b, float a) {
		mColors[0] = r;
		mColors[1] = g;
		mColors[2] = b;
		mColors[3] = a;
	}

	public void render(GL10 gl) {
		render(gl, true);
	}

	public void render(GL10 gl, boolean setColor) {
		if (setColor) {
			gl.glColor4f(mColors[0], mColors[1], mColors[2], mColors[3]);
		}
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mBuffer);
		gl.glDrawArrays(mMode, 0, mSize);
	}
	
	public void render(GL10 gl, boolean setColor, float dx,float dy, float rz){
		mDx = dx;
		mDy = dy;
		mRz = rz;
		// Push and pop restore the modelview, so the offset affects only this draw.
		gl.glPushMatrix();
		gl.glTranslatef(dx, dy, 0);
		gl.glRotatef(rz, 0, 0, 1);
		render(gl, setColor);
		gl.glPopMatrix();
	}

	protected float[] getVertices() {
		return mVertices;
	}

	protected void updateBuffer() {
		FloatBuffer b = mBuffer;
		// Rewinding before and after put makes glVertexPointer start at the first vertex; array
		// edits are not drawn until this runs.
		b.position(0);
		b.put(mVertices);
		b.position(0);
	}

}
