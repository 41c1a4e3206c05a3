/*
 * Runs the OpenGL scene: layer callbacks deliver Mob and Sob items, which are wrapped as ArLob
 * objects, kept in mMobs and mSobs, merged farthest-first into mLobs and handed to the radar. Each
 * frame draws either the splash, until it finishes, or the projected distance circles, lobs,
 * radar, no-lobs notice and a help or detail overlay. Touch and key listeners select lobs, toggle
 * help and route events to the detail view or a gesture detector. Shared arrays are swapped under
 * this object's lock, and per-item updates pause with rest().
 */
package com.pelrorix.ar;

import android.content.res.Resources;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.pelrorix.geo.Geo;
import com.pelrorix.layer.LayerUpdateListener;
import com.pelrorix.layer.mob.Mob;
import com.pelrorix.layer.sob.Sob;
import com.pelrorix.opengl.GLController;
import com.pelrorix.opengl.GLRenderContext;
import com.pelrorix.opengl.GLUtilities;
import com.pelrorix.opengl.GLView;
import com.pelrorix.opengl.renderable.GLCircle;
import com.pelrorix.opengl.texture.GLTexturableViewInflater;
import com.pelrorix.opengl.texture.GLTextureManager;
import com.pelrorix.sensor.OrientationUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

public class ArRenderContext implements GLRenderContext, LayerUpdateListener, GestureDetector.OnGestureListener, View.OnKeyListener, View.OnTouchListener {
	private static final String LOG_TAG = "ArRenderContext";
	
	/**
	 * Touch-stream states, reset to TOUCH_NEW on each ACTION_DOWN and kept in mTouchState.
	 */
	private static final int TOUCH_NEW = 0;
	private static final int TOUCH_GESTURE = 1;
	private static final int TOUCH_SELECTED = 2;
		
	private static final boolean USE_BIRDVIEW = false;
	
	/**
	 * Requested lob limit; the application's reply to setLayerUpdateListener becomes mMaxLobs.
	 */
	static final int MAX_LOBS = 20;

	private Handler mHandler = new Handler();
	private Resources mResources;
	private ArSplashConfiguration mSplashConfig;
	private int mMaxLobs;
	private float mLatitude;
	private float mLongitude;
	private ArProjection mProjection;
	private ArSplash mSplash;
	/**
	 * Merged array that gets rendered and hit-tested; joinLobs replaces it whole instead of
	 * editing it.
	 */
	private ArLob[] mLobs;
	private ArLob[] mMobs;
	private ArLob[] mSobs;
	/**
	 * Working list filled between onSobsStartLocationChanged or onSobsStartMaxDistance and
	 * onSobsDone.
	 */
	private ArrayList<ArLob> mBuildSobs;
	private Comparator<? super ArLob> mLobComparator;
	private ArLob mSelectedLob;
	private GLCircle[] mGroundView;
	private GLCircle[] mBirdView;
	private GLCircle[] mDistances;
	private ArRadar mRadar;
	private ArDetailView mDetailView;
	private ArOrientedLayoutView mNoLobsView;
	private ArOrientedLayoutView mHelpView;
	private int mHelpLayoutId;
	private GestureDetector mGestureDetector;
	private int mTouchState;
	/**
	 * Copy of the last viewport, so the help view created on a later menu key can be set up.
	 */
	private int[] mViewPort;
	private boolean mUseDistances;
	
	public ArRenderContext(ArApplication pArApplication, OrientationUpdater pOrientationUpdater, ArConfiguration pArConfiguration) {
		GLTexturableViewInflater.setInflater(LayoutInflater.from(pArApplication));
	
		mResources = pArApplication.getResources();
		mSplashConfig = pArConfiguration.getSplashConfiguration();
		
		// Registers this object for layer callbacks, which drive every mob and sob method below.
		mMaxLobs = pArApplication.setLayerUpdateListener(this, MAX_LOBS);
		mProjection = new ArProjection(pOrientationUpdater);
		
		mLobs = new ArLob[0];
		mMobs = new ArLob[0];
		mBuildSobs = new ArrayList<ArLob>();
		mSobs = new ArLob[0];
		
		float[] tDistance = { 150.0f, 100.0f, 50.0f, 25.0f, 10.0f, 1.0f };
		// Each circle gets alpha 0.66 / 6 = 0.11.
		float tDelta = 0.66f / tDistance.length;
		int tLength = tDistance.length;
		
		// flat ground with distance circles
		mGroundView = new GLCircle[tLength];
		// mDistances and mGroundView share one array, so filling one fills both.
		mDistances = mGroundView;
		for (int i = 0; i < tLength; ++i) {
			GLCircle tGroundCircle = new GLCircle();
			tGroundCircle.formXY(0.0f, 0.0f, 0.0f, tDistance[i]);
			tGroundCircle.setColor(1.0f, 1.0f, 1.0f, tDelta);
			mDistances[i] = tGroundCircle;
		}
		
		// bird view
		tDistance = new float[] { 1500.0f, 1000.0f, 500.0f, 250.0f, 100.0f, 5.0f };
		tDelta = 0.66f / tDistance.length;
		tLength = tDistance.length;
		mBirdView = new GLCircle[tLength];
		for (int i = 0; i < tLength; ++i) {
			GLCircle tGroundCircle = new GLCircle();
			tGroundCircle.formXY(0.0f, 0.0f, 0.0f, tDistance[i]);
			tGroundCircle.setColor(1.0f, 1.0f, 1.0f, tDelta);
			mBirdView[i] = tGroundCircle;
		}
		
		// An invalid latitude means no position yet, and onDrawFrame skips lobs and the radar
		// until a location callback sets one.
		mLatitude = Geo.INVALID_COORDINATE;
		mLongitude = Geo.INVALID_COORDINATE;
		
		// farthest first, use reverse of natural order
		mLobComparator = new Comparator<ArLob>() {
			@Override
			public int compare(ArLob pLob1, ArLob pLob2) {
				float tD1 = pLob1.getDistance();
				float tD2 = pLob2.getDistance();
				if (tD1 > tD2) {
					return -1;
				}
				else if (tD1 < tD2) {
					return 1;
				}
				return 0;
			}
		};
		
		mRadar = new ArRadar(pArConfiguration.getRadarConfiguration());
		mDetailView = new ArDetailView();
		mNoLobsView = new ArOrientedLayoutView(pArConfiguration.getNoLobsLayoutId(), true);
		mHelpLayoutId = pArConfiguration.getHelpLayoutId();
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);
		mUseDistances = pArConfiguration.hasDistances();
		mViewPort = new int[4];
	}

	private void updateSplash() {
		ArSplash tSplash = mSplash;
		if (tSplash != null) {
			tSplash.positioningDone();
		}
	}
	
	private void stopSplash() {
		ArSplash tSplash = mSplash;
		if (tSplash != null) {
			tSplash.stop();
		}
	}
	
	/**
	 * Selecting the lob that is already selected does nothing.
	 */
	private synchronized void selectLob(ArLob pLob) {
		ArLob tSelectedLob = mSelectedLob;
		if (tSelectedLob != pLob) {
			pLob.select();
			mDetailView.setLob(pLob);
			mSelectedLob = pLob;
		}
	}
	
	private void deselectLob() {
		ArLob tSelectedLob = mSelectedLob;
		if (tSelectedLob != null) {
			tSelectedLob.deselect();
			mDetailView.remove();
			mSelectedLob = null;
		}
	}
	
	/**
	 * Deselects only when pLob is the current selection, so a request naming another lob leaves
	 * the current one alone.
	 */
	synchronized void deselectLob(ArLob pLob) {
		if (mSelectedLob == pLob) {
			deselectLob();
		}
	}
	
	@Override
	public void prepareView(GLView pView) {
		// render continuously, since nothing requests a frame
		pView.setRenderMode(GLView.RENDERMODE_CONTINUOUSLY);
	}
	
	@Override
	public boolean needsDepth() {
		return USE_BIRDVIEW;
	}
	
	@Override
	public boolean needsTranslucent() {
		return true;
	}
	
	@Override
	public void onDrawFrame(GL10 pGl) {		
		ArProjection tProjection = mProjection;
		ArSplash tSplash = mSplash;
		
		// The splash uses the 2D projection. Once render returns false, mSplash is cleared, and
		// the next frame draws the scene instead.
		if (tSplash != null) {
			tProjection.ortho(pGl);
			if (!tSplash.render(pGl)) {
				mSplash = null;
			}
		}
		else {
			tProjection.project(pGl);
			if (mUseDistances) {
				renderDistances(pGl);
			}
			
			if (mLatitude != Geo.INVALID_COORDINATE) {
				float tOrientation = tProjection.getOrientation();
				
				ArLob[] tLobs = mLobs;
				int tLength = tLobs.length;

				if (tLength > 0) {
					// Farthest-first order makes nearer lobs draw over farther ones.
					renderLobs(tLobs, pGl, tOrientation);
				}
			
				// Switches to the 2D projection for the radar and overlays after the 3D lobs.
				tProjection.ortho(pGl);
				mRadar.render(pGl, tOrientation, tProjection.getAzimuth());
				
				// are there any lobs to show?
				if (tLength == 0) {
					// tell user there are none around
					mNoLobsView.render(pGl, tOrientation);
				}
			}
		
			// The help view takes precedence; the detail view shows only when no help is open.
			if (mHelpView != null) {
				tProjection.ortho(pGl);
				mHelpView.render(pGl, tProjection.getOrientation());
			}
			else if (mSelectedLob != null) {
				tProjection.ortho(pGl);
				mDetailView.render(pGl, tProjection.getOrientation());
			}
		}
	}
	
	private void renderDistances(GL10 pGl) {
		GLUtilities.disableTextures(pGl);
		GLUtilities.enableBlend(pGl);
		GLCircle[] tDistances = mDistances;
		int tLength = tDistances.length;
		for (int i = 0; i < tLength; ++i) {
			tDistances[i].render(pGl);
		}
	}
	
	private synchronized void renderLobs(ArLob[] pLobs, GL10 pGl, float pOrientation) {	
		GLUtilities.enableTextures(pGl);
		GLUtilities.enableBlend(pGl);
		
		// Sets the texture manager's allowed loads to 1 before any lob renders this frame.
		GLTextureManager.setAllowedLoads(1);
		
		int tLength = pLobs.length;
		for (int i = 0; i < tLength; ++i) {		
			pLobs[i].render(pGl);
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 pGl) {
		pGl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	}
	
	@Override
	public void onViewPortChanged(GL10 pGl, int[] pViewPort) {
		// Copies the viewport rather than keeping the caller's array.
		System.arraycopy(pViewPort, 0, mViewPort, 0, 4);
		if (mSplash != null) {
			mSplash.setup(pViewPort);
		}
		
		mNoLobsView.setup(pViewPort);
		mDetailView.setup(pViewPort);
		mProjection.onViewPortChanged(pGl, pViewPort);
		
		// Resets the GL state that the draw methods then switch per frame.
		pGl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLUtilities.disableTextures(pGl);
		GLUtilities.disableBlend(pGl);
	}

	@Override
	public void onPause() {
		deselectLob();
		removeHelp();
	}

	@Override
	public void onResume() {
		// Clears the selection without calling deselect, starts a new splash and invalidates the
		// position, so the scene waits for a fresh location.
		mSelectedLob = null;
		mSplash = new ArSplash(mResources, mSplashConfig);
		mLatitude = Geo.INVALID_COORDINATE;
		mLongitude = Geo.INVALID_COORDINATE;
	}
	
	/**
	 * wait(1) needs the monitor, hence synchronized; while it waits, the lock is released for
	 * about 1 ms, so onDrawFrame's locked steps and onDown can run between item updates.
	 */
	private synchronized void rest() {
		try {
			wait(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new array with the mobs followed by the sobs, sorts it farthest-first, and
	 * publishes it to mLobs and the radar together under the lock.
	 */
	private void joinLobs() {
		ArLob[] tMobs = mMobs;
		int tMobLength = tMobs.length;

		ArLob[] tSobs = mSobs;
		int tSobLength = tSobs.length;
		int tLength = tMobLength + tSobLength;
		ArLob[] tLobs = new ArLob[tLength];
		
		System.arraycopy(tMobs, 0, tLobs, 0, tMobLength);
		System.arraycopy(tSobs, 0, tLobs, tMobLength, tSobLength);
		
		Arrays.sort(tLobs, mLobComparator);
		synchronized (this) {
			mLobs = tLobs;
			mRadar.setLobs(tLobs);
		}
		// The splash stops once any lob exists.
		if (tLength > 0) {
			stopSplash();
		}
		
		logLobs(mLobs);
	}
	
	private void logLobs(ArLob[] pLobs) {
	}
	
	@Override
	public void onMobsLocationChanged(float pLatitude, float pLongitude) {
		updateSplash();
		mLatitude = pLatitude;
		mLongitude = pLongitude;
		
		ArLob[] tMobs = mMobs;
		int tMobsLength = tMobs.length;
		if (tMobsLength > 0) {	
			for (int i = 0; i < tMobsLength; ++i) {
				ArLob tLob = tMobs[i];
				// Each mob is forced to refresh, then repositioned for the new location. With no
				// mobs, the lob arrays are left as they are.
				tLob.forceUpdate();
				tLob.update(pLatitude, pLongitude);
				
				rest();
			}
			joinLobs();
		}
	}
	
	@Override
	public void onClearMobs() {
		ArLob[] tMobs = mMobs;
		int tLength = tMobs.length;
		for (int i = 0; i < tLength; ++i) {
			tMobs[i].remove();
		}
		mMobs = new ArLob[0];
		joinLobs();
	}
	
	@Override
	public void onMobs(Mob[] pMobs) {
		ArLob[] tMobs = mMobs;
		int tOrigMobsLength = tMobs.length;
		int tMobsLength = pMobs.length;
		ArLob[] tNewMobs;

		if (tMobsLength > 0) {
			float tLatitude = mLatitude;
			float tLongitude = mLongitude;
			tNewMobs = new ArLob[tMobsLength];
			
			int t = 0;
			if (tOrigMobsLength > 0) {
				for (int i = 0; i < tMobsLength; ++i) {
					Mob tMob = pMobs[i];
					String tId = tMob.getId();
					for (int j = 0; j < tOrigMobsLength; ++j) {
						ArLob tLob = tMobs[j];
						if (tLob != null && tLob.hasId(tId)) {
							tLob.update(tLatitude, tLongitude, tMob);
							tMobs[j] = null;
							pMobs[i] = null;
							tNewMobs[t++] = tLob;
							rest();
							break;
						}
					}
				}
				// remove any old ones not used any more
				for (int i = 0; i < tOrigMobsLength; ++i) {
					ArLob tLob = tMobs[i];
					if (tLob != null) {
						tLob.remove();
					}
				}
			}

			Handler tHandler = mHandler;
			for (int i = 0; i < tMobsLength; ++i) {
				Mob tMob = pMobs[i];
				if (tMob != null) {
					ArLob tLob = new ArLob(this, tHandler, tMob);
					tLob.update(tLatitude, tLongitude, tMob);
					tNewMobs[t++] = tLob;

					rest();
				}
			}
			
			Arrays.sort(tNewMobs, mLobComparator);
			// Keeps the trailing mMaxLobs entries of the sorted array, the nearest, and removes the
			// rest.
			int tMaxLobs = mMaxLobs;
			// For example, 25 mobs with a limit of 20: after sorting, indices 0 to 4, the five
			// farthest, are removed, and indices 5 to 24 are kept.
			if (tMobsLength > tMaxLobs) {
				tMobsLength = tMaxLobs;
				tMobs = new ArLob[tMobsLength];
				System.arraycopy(tNewMobs, tNewMobs.length - tMobsLength, tMobs, 0, tMobsLength);
				for (int i = 0; i < tNewMobs.length - tMobsLength; ++i) {
					ArLob tLob = tNewMobs[i];
					tLob.remove();
				}
				mMobs = tMobs;
			}
			else {
				mMobs = tNewMobs;
			}
		}
		else if (tOrigMobsLength > 0) {
			for (int i = 0; i < tOrigMobsLength; ++i) {
				ArLob tLob = tMobs[i];
				tLob.remove();
			}
			mMobs = new ArLob[0];
		}
		
		joinLobs();
	}
	
	@Override
	public void onClearSobs() {
		ArLob[] tSobs = mSobs;
		int tLength = tSobs.length;
		for (int i = 0; i < tLength; ++i) {
			tSobs[i].remove();
		}
		mSobs = new ArLob[0];
		joinLobs();
	}

	@Override
	public void onSobsStartLocationChanged(float pLatitude, float pLongitude) {
		updateSplash();
		mLatitude = pLatitude;
		mLongitude = pLongitude;
		// Emptying the build list means no existing sob can be reused, so onSobsDone removes all
		// of them and each delivered sob gets a new lob.
		mBuildSobs.clear();
	}
	
	@Override
	public void onSobsStartMaxDistance(float pMaxDistance) {
		// Seeds the build list with the current sobs within pMaxDistance, so onSob can reuse them.
		// Sobs beyond the limit are not in the list, so onSobsDone removes them.
		ArrayList<ArLob> tBuilds = mBuildSobs;
		tBuilds.clear();
		ArLob[] tSobs = mSobs;
		int tLength = tSobs.length;
		for (int i = 0; i < tLength; ++i) {
			ArLob tSob = tSobs[i];
			if (tSob.getDistance() <= pMaxDistance) {
				tBuilds.add(tSob);
			}
		}
	}

	@Override
	public int onSob(Sob pSob) {
		ArrayList<ArLob> tBuilds = mBuildSobs;
		boolean tGotIt = false;
		int tBuildLength = tBuilds.size();
		String tId = pSob.getId();
		for (int i = 0; i < tBuildLength; ++i) {
			ArLob tLob = tBuilds.get(i);
			if (tLob.hasId(tId)) {
				tLob.update(mLatitude, mLongitude, pSob);
				tGotIt = true;
				break;
			}
		}
		
		// A known id keeps its existing lob, moved to the new position; only unseen ids get a new
		// one.
		if (!tGotIt) {
			ArLob tLob = new ArLob(this, mHandler, pSob);
			tLob.update(mLatitude, mLongitude, pSob);
			tBuilds.add(tLob);
		}
		
		rest();
		// Returns the remaining room; for example, a limit of 20 with 18 built returns 2. It
		// reaches zero or below once the list is full.
		return mMaxLobs - tBuilds.size();
	}

	@Override
	public void onSobsDone() {
		ArrayList<ArLob> tBuilds = mBuildSobs;
		
		ArLob[] tSobs = mSobs;
		int tLength = tSobs.length;
		
		for (int i = 0; i < tLength; ++i) {
			ArLob tSob = tSobs[i];
			// An old sob missing from the build list, checked with indexOf, is removed before the
			// array is replaced.
			if (-1 == tBuilds.indexOf(tSob)) {
				tSobs[i].remove();
			}
		}
		
		int tBuildLength = tBuilds.size();
		
		tSobs = mSobs = new ArLob[tBuildLength];
		
		if (tBuildLength > 0) {
			for (int i = 0; i < tBuildLength; ++i) {
				tSobs[i] = tBuilds.get(i);
			}
			// The list is cleared after copying, so the next batch starts empty.
			tBuilds.clear();
			Arrays.sort(tSobs, mLobComparator);
		}
		
		joinLobs();
	}

	@Override
	public void onUpdateDone() {
		// Stops the splash even when no lobs arrived.
		stopSplash();
	}

	@Override
	public void setController(GLController pController) {
		pController.setOnTouchListener(this);
		pController.setOnKeyListener(this);
	}

	/**
	 * Force loading textures again that have been destroyed by the system.
	 */
	@Override
	public synchronized void onTexturesLost() {
		ArLob[] tLobs = mLobs;
		int tLength = tLobs.length;
		for (int i = 0; i < tLength; ++i) {
			tLobs[i].forceUpdate();
		}
		mRadar.forceUpdate();
	}
	
	@Override
	public synchronized boolean onDown(MotionEvent pEvent) {
		// Locks this object, then the projection, while hit-testing.
		ArProjection tProjection = mProjection;
		boolean tFound = false;
		synchronized (tProjection) {
			// The radar gets a copy of the event first, and a hit there ends the search.
			if (mRadar.onTouchOrtho(MotionEvent.obtain(pEvent), tProjection)) {
				return true;
			}
			
			ArLob[] tLobs = mLobs;
	
			int tLength = tLobs.length;
			if (tLength > 0) {
				// start from the back, front against viewer
				float tX = pEvent.getX();
				float tY = pEvent.getY();
				// Scans from the end, the nearest lob in farthest-first order, so the front-most
				// lob that is hit wins.
				for (int i = tLength - 1; i >= 0; --i) {
					ArLob tLob = tLobs[i];
					if (!tLob.isCulled()) {
						if (tLob.isHit(tX, tY, tProjection)) {
							selectLob(tLob);
							tFound = true;
							break;
						}
					}
				}		
			}
		}
		
		return tFound;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		final int tAction = event.getAction();
		if (tAction == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Up and down on the directional pad are reported as unhandled.
				return false;
				
			case KeyEvent.KEYCODE_MENU: 
				// The menu key toggles help, but only once the splash is gone. It is always
				// consumed.
				if (mSplash == null) {
					if (!removeHelp()) {
						mHelpView = new ArOrientedLayoutView(mHelpLayoutId, false);
						mHelpView.setup(mViewPort);
					}
				}
				return true;
				
			case KeyEvent.KEYCODE_BACK:
				// The back key closes help first, then any selection. Otherwise it falls out of
				// the switch as unhandled.
				if (removeHelp()) {
					return true;
				}
				ArLob tSelectedLob = mSelectedLob;
				if (tSelectedLob != null) {
					deselectLob();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While help is open, no touch is consumed.
		if (mHelpView == null) {
			int tAction = event.getAction();
			
			// touch events come in streams started by a down event
			// check if a new stream and reset our filter
			if (tAction == MotionEvent.ACTION_DOWN) {
				mTouchState = TOUCH_NEW;
			}
			
			// if not already handling gestures, a selected object receives the touch events
			if (mTouchState != TOUCH_GESTURE && mSelectedLob != null) {
				mTouchState = TOUCH_SELECTED;
				ArProjection tProjection = mProjection;
				synchronized (tProjection) {	
					if (!mDetailView.onTouchOrtho(MotionEvent.obtain(event), tProjection)) {	
						deselectLob();
					}
					return true;
				}
			}

			// A stream that started without a selection stays with the gesture detector, even if
			// onDown selects a lob during it.
			if (mTouchState != TOUCH_SELECTED) {
				mTouchState = TOUCH_GESTURE;
				// let gesture detector handle this one
				return mGestureDetector.onTouchEvent(event);
			}
		}
		
		return false;
	}

	/**
	 * Returns true only when a help view was open and has been removed.
	 */
	private boolean removeHelp() {
		ArOrientedLayoutView tHelpView = mHelpView;
		if (tHelpView != null) {
			tHelpView.remove();
			mHelpView = null;
			return true;
		}
		return false;
	}
}
