/*
 * Draws a filled circle as a triangle fan in the XY plane at a fixed z. A shared unit-circle table
 * is scaled by the radius and offset into this shape's vertex array.
 */
package com.pelrorix.opengl.renderable;

import javax.microedition.khronos.opengles.GL10;

public class GLCircle extends GLTriangles {

	private static final int VERTEX_STEPS = 32;
	/**
	 * Centre plus 33 rim points; the last repeats the first to close the fan.
	 */
	private static final int VERTICES = VERTEX_STEPS + 2;
	private static final int UNIT_ELEMENTS = VERTICES * 2;

	private static final float[] sUnitCircle = new float[UNIT_ELEMENTS];

	static {
		// Step of 2π/32 ≈ 0.196 rad (11.25°). After the loop, the final pair is copied from the
		// first so the fan closes exactly, not at an accumulated t.
		float rad = 2 * (float) Math.PI / VERTEX_STEPS;
		float t = 0;
		sUnitCircle[0] = 0;
		sUnitCircle[1] = 0;
		for (int i = 2; i < UNIT_ELEMENTS; i += 2) {
			sUnitCircle[i] = (float) Math.cos(t);
			sUnitCircle[i + 1] = (float) Math.sin(t);
			t += rad;
		}
		sUnitCircle[UNIT_ELEMENTS - 2] = sUnitCircle[2];
		sUnitCircle[UNIT_ELEMENTS - 1] = sUnitCircle[3];
	}
	
	public GLCircle() {
		super(GL10.GL_TRIANGLE_FAN, VERTICES);
	}
	
	public void formXY(float x, float y, float z, float radius){
		float[] vertices = getVertices();
		int dstIndex = 0;
		int srcIndex = 0;
		// Each 2-float unit entry becomes a 3-float vertex: rim point (1,0) with radius 5 at
		// (10,20) yields (15,20,z).
		while (srcIndex < UNIT_ELEMENTS) {
			vertices[dstIndex + 0] = sUnitCircle[srcIndex + 0] * radius + x;
			vertices[dstIndex + 1] = sUnitCircle[srcIndex + 1] * radius + y;
			vertices[dstIndex + 2] = z;
			dstIndex += 3;
			srcIndex += 2;
		}
		updateBuffer();
	}

}
