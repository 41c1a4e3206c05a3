/*
 * Perspective camera for the AR scene. It takes the rotation matrix, orientation and azimuth from
 * the orientation updater, and each project call loads a frustum and a modelview into GL while
 * mirroring both into the inherited matrices for CPU-side use such as hit tests. Viewport changes
 * pick the field of view by aspect, and the camera height switches between ground and bird view.
 * Every method that touches shared state is synchronized, since the orientation callback and
 * rendering both use it.
 */
package com.pelrorix.ar;

import android.opengl.Matrix;

import com.pelrorix.opengl.GLProjection;
import com.pelrorix.sensor.OrientationUpdateListener;
import com.pelrorix.sensor.OrientationUpdater;

import javax.microedition.khronos.opengles.GL10;

public class ArProjection extends GLProjection implements OrientationUpdateListener {
	private static final String LOG_TAG = "ArProjection";
	public static final float GROUNDVIEW_ALTITUDE = 2f;
	public static final float BIRDVIEW_ALTITUDE = 200f;
	/**
	 * ArLob culls anything farther than this, which is inside the far clip plane of FAR_DISTANCE.
	 */
	public static final float CULL_DISTANCE = 45000f;
	private static final float NEAR_DISTANCE = 1f;
	private static final float FAR_DISTANCE = 50000f;
	/**
	 * Slots of mProjectionParams: field of view in degrees, aspect, near and far distances.
	 */
	private static final int PROJECTION_PARAM_COUNT = 4;
	private static final int FOV_INDEX = 0;
	private static final int ASPECT_INDEX = 1;
	private static final int NEAR_INDEX = 2;
	private static final int FAR_INDEX = 3;
	
	private static final float FOV_LANDSCAPE = 33f;
	private static final float FOV_PORTRAIT = 54f;
	
	private float mAltitude;
	private float mOrientation;
	private float mAzimuth;
	private float[] mProjectionParams;
	private float[] mRotationMatrix;
	
	public ArProjection(OrientationUpdater orientationUpdater) {
		orientationUpdater.addListener(this);
		// Portrait field of view and aspect 1 are used until the first viewport change.
		mProjectionParams = new float[] {FOV_PORTRAIT, 1f, NEAR_DISTANCE, FAR_DISTANCE};
		mRotationMatrix = new float[16];
		
		Matrix.setIdentityM(mRotationMatrix, 0);
		
		mAltitude = GROUNDVIEW_ALTITUDE;
		mAzimuth = 0f;
		mOrientation = 0f;
	}
	
	public synchronized void onViewPortChanged(GL10 gl, int[] viewPort) {
		super.onViewPortChanged(viewPort);
		
		int width = viewPort[2] - viewPort[0];
		int height = viewPort[3] - viewPort[1];
		
		float[] params = mProjectionParams;		
		// A square viewport counts as portrait.
		if (width > height) {
			params[FOV_INDEX] = FOV_LANDSCAPE;
		} else {
			params[FOV_INDEX] = FOV_PORTRAIT;
		}
		
		// Example: an 800 x 480 viewport gives field of view 33 and aspect 1.667.
		params[ASPECT_INDEX] = (float) width / height;		
	}
	
	private void setProjection(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();		
		
		float[] params = mProjectionParams;
		float aspect = params[ASPECT_INDEX];
		float zNear = params[NEAR_INDEX];		
		// yScale is zNear * tan(fov / 2); with fov 54 and zNear 1 that is tan(27°) ≈ 0.51, and x
		// spans ±aspect * 0.51.
		float yScale = (float) (zNear * Math.tan(Math.PI*params[FOV_INDEX]/360.0));
		float yMin = -yScale;
		float xMin = aspect * yMin;
		float yMax = yScale;
		float xMax = aspect * yMax;
		float zFar = params[FAR_INDEX];		
		gl.glFrustumf(xMin, xMax, yMin, yMax, zNear, zFar);
		// The same frustum is kept in mProjectionMatrix so CPU-side projection matches GL.
		Matrix.frustumM(mProjectionMatrix, 0, xMin, xMax, yMin, yMax, zNear, zFar);
	}

	private void setModelview(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		float[] rotationMatrix = mRotationMatrix;
		// Raising the camera is done by moving the world down by the altitude after the sensor
		// rotation.
		float z = -mAltitude;
		gl.glLoadMatrixf(rotationMatrix, 0);
		gl.glTranslatef(0, 0, z);
		
		float[] modelviewMatrix = mModelviewMatrix;
		// Keeps mModelviewMatrix equal to the matrix just loaded into GL.
		System.arraycopy(rotationMatrix, 0, modelviewMatrix, 0, 16);
		Matrix.translateM(modelviewMatrix, 0, 0f, 0f, z);
	}
	
	public synchronized void project(GL10 gl) {
		setProjection(gl);
		setModelview(gl);
	}

	public synchronized void onOrientation(float[] rotationMatrix, float orientation, float azimuth) {
		// Copies the caller's array, taking its full length, which is expected to be 16.
		System.arraycopy(rotationMatrix, 0, mRotationMatrix, 0, rotationMatrix.length);
		mOrientation = orientation;
		mAzimuth = azimuth;		
	}

	public synchronized void onBirdView() {
		mAltitude = BIRDVIEW_ALTITUDE;
	}
	
	public synchronized void onGroundView() {
		mAltitude = GROUNDVIEW_ALTITUDE;
	}

	public synchronized float getAzimuth() {
		return mAzimuth;
	}

	public synchronized float getOrientation() {
		return mOrientation;
	}
}
