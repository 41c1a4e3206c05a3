/*
 * Manages the lifecycle of an updater built on an Android system service. onResume fetches the
 * service once, hands it to onServiceCreated and then calls onStartService, while onPause calls
 * onStopService. A state flag forces strict alternation, so resuming twice or pausing while
 * stopped throws IllegalStateException.
 */
package com.pelrorix.sensor;

import android.content.Context;

abstract class AbstractUpdater {
	private static final int STATE_STOPPED = 0;
	private static final int STATE_RUNNING = 1;
	
	protected static final String NO_SERVICE_EXCEPTION = "Service not available";
	
	private Object mService;
	private int    mState = STATE_STOPPED;
	
	public final synchronized void onResume(Context context) throws UpdateServiceException {
		if (mState != STATE_STOPPED) throw new IllegalStateException("Updater is already started");
		// The service is looked up only on the first resume and reused on later ones.
		if (mService == null) {
			mService = context.getSystemService(getServiceName());
			if (mService == null) throw new UpdateServiceException(NO_SERVICE_EXCEPTION);
			onServiceCreated(mService);
		}
		// If onStartService throws, the state stays stopped, so a later onResume can retry.
		onStartService();
		mState = STATE_RUNNING;
	}
	
	public final synchronized void onPause() {
		if (mState != STATE_RUNNING) throw new IllegalStateException("Updater is not running");
		onStopService();
		mState = STATE_STOPPED;
	}
	
	
	protected abstract void onServiceCreated(Object service);
	protected abstract void onStopService();
	protected abstract void onStartService() throws UpdateServiceException;
	protected abstract String getServiceName();
}
