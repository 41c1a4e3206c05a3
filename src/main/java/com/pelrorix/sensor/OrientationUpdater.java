/*
 * Derives a device heading from accelerometer and magnetometer events. Each event overwrites the
 * stored reading of its kind, and the two readings are then combined into a rotation matrix,
 * remapped for landscape if needed, and smoothed by an exponential moving average. From the
 * smoothed matrix and its inverse it computes orientation and azimuth in degrees and passes them,
 * with the matrix, to every listener. All matrices and vectors are preallocated fields reused on
 * each event.
 */
package com.pelrorix.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import java.util.ArrayList;

public class OrientationUpdater extends AbstractUpdater implements SensorEventListener {
	private static final float RADIANS_TO_DEGREES = (float)(180.0 / Math.PI);

	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "OrientationUpdater";

	protected ArrayList<OrientationUpdateListener> mListeners = new ArrayList<OrientationUpdateListener>();

	// private vars
	private int mLogCounter;
	/**
	 * When true, the rotation matrix is remapped with AXIS_Y and AXIS_MINUS_X before smoothing.
	 */
	private boolean mLandscape;
	private SensorManager mSensorManager;
	private RotationMatrixFilter mRotationMatrixFilter = new RotationMatrixFilter();
	/**
	 * Two 4x4 buffers that swap roles between raw and smoothed matrix; the one handed to listeners
	 * is overwritten on the next event.
	 */
	private float[] mRotationMatrixA = new float[16];
	private float[] mRotationMatrixB = new float[16];
	private float[] mMags = new float[3];
	private float[] mAccels = new float[3];
	private float[] mZVector = new float[4];
	private float[] mOrientationVector = new float[4];
	private float[] mAzimuthVector = new float[4];
	
	public OrientationUpdater(boolean landscape) {
		super();
		
		mLandscape = landscape;
		
		// these values should never change, and can be reused
		mZVector[0] = 0;
		mZVector[1] = 0;
		mZVector[2] = 1;
		mZVector[3] = 1;
	}
	
	public final void addListener(OrientationUpdateListener listener) {
		mListeners.add(listener);
	}
	
	public final void removeListener(OrientationUpdateListener listener) {
		int index = mListeners.indexOf(listener);
		if (index != -1) {
			mListeners.remove(index);
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		int type = sensor.getType();
		float[] mags = mMags;
		float[] accels = mAccels;
		
		if (type == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, mags, 0, 3);
		}
		else {
			// Any non-magnetic event is taken as an accelerometer reading, since only these two
			// sensors are registered.
			System.arraycopy(event.values, 0, accels, 0, 3);
		}
		
		float[] op = mOrientationVector;
		float[] ap = mAzimuthVector;
		
		float[] rotationMatrixA = mRotationMatrixA;
		float[] rotationMatrixB = null;
		
		// Listeners are notified only when getRotationMatrix succeeds; it returns false when the
		// stored readings cannot define an orientation, such as while mags is still all zero
		// before the first magnetic event.
		if (SensorManager.getRotationMatrix(rotationMatrixA, null, accels, mags)) {
			rotationMatrixB = mRotationMatrixB;
			
			if (mLandscape) {
				SensorManager.remapCoordinateSystem(
						rotationMatrixA, 
						SensorManager.AXIS_Y, 
						SensorManager.AXIS_MINUS_X, 
						rotationMatrixB);
				
				// swap the two matrices
				float[] swap = rotationMatrixA;
				// After the swap, A holds the remapped matrix and B is free to receive the filter
				// output.
				rotationMatrixA = rotationMatrixB;
				rotationMatrixB = swap;
			}
			
			// Each element moves 5% toward its new value: going from 0 toward 1 gives 0.05, then
			// 0.0975. Because the history starts at zero, early outputs are scaled down until it
			// converges.
			mRotationMatrixFilter.mean(rotationMatrixA, rotationMatrixB);

			float[] zv = mZVector;
			// The fixed (0,0,1,1) vector is transformed by the smoothed matrix, and orientation is
			// minus the angle of its x,y part: (1,0) gives -90 degrees and (0,1) gives 0.
			Matrix.multiplyMV(op, 0, rotationMatrixB, 0, zv, 0);
			
			// important recalculation of orientation
			final float orientation = (float)(-Math.atan2(op[0], op[1]) * RADIANS_TO_DEGREES);
			
			// azimuth calculations
			Matrix.invertM(rotationMatrixA, 0, rotationMatrixB, 0);
			// rotationMatrixA now holds the inverse, which replaces the unsmoothed matrix. Azimuth
			// adds 180 to the atan2 angle, so it lies above 0 and up to 360; for example, (0,1)
			// gives 180.
			Matrix.multiplyMV(ap, 0, rotationMatrixA, 0, zv, 0);
			final float azimuth = (float)(180 + Math.atan2(ap[0], ap[1]) * RADIANS_TO_DEGREES);
			
			ArrayList<OrientationUpdateListener> listeners = mListeners;
			
			for (int x=0, size=listeners.size(); x<size; x+=1) {
				// Every listener gets the same shared buffer, which the next event rewrites, so a
				// listener that keeps it must copy it.
				listeners.get(x).onOrientation(rotationMatrixB, orientation, azimuth);
			}
		}
	
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	protected String getServiceName() {
		return Context.SENSOR_SERVICE;
	}

	@Override
	protected void onServiceCreated(Object service) {
		mSensorManager = (SensorManager)service;
	}

	@Override
	protected void onStartService() throws UpdateServiceException {
		// Both sensors report to this same listener at game rate, and onSensorChanged tells them
		// apart by sensor type.
		mSensorManager.registerListener(
				this, 
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		mSensorManager.registerListener(
				this, 
				mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onStopService() {
		mSensorManager.unregisterListener(this);
	}
	
	/**
	 * Exponential moving average over all 16 matrix elements, keeping its own history from one
	 * event to the next.
	 */
	private class RotationMatrixFilter {
		private static final float MEAN_FACTOR = 0.05F;
		private static final float INV_MEAN_FACTOR = 1.0F - MEAN_FACTOR;
	
		float[] mLastMatrix = new float[16];
		
		public void mean(float[] inMatrix, float[] outMatrix) {
			float[] lm = mLastMatrix;
			
			float result;
			
			for (int x=0; x<16; x+=1) {
				result = (MEAN_FACTOR * inMatrix[x]) + (INV_MEAN_FACTOR * lm[x]);
				lm[x] = result;
				outMatrix[x] = result;
			}
		}
	}
	
}
