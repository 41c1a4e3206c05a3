/*
 * Places one point of interest in the scene. update turns the lob's latitude and longitude,
 * relative to a reference point, into flat x/y metres and a distance, culls it beyond
 * ArProjection.CULL_DISTANCE and posts layout to the handler. layout builds the texture and quad
 * on first use, redraws the distance label when it changes or an update is pending, and sizes the
 * quad by distance. render, isHit and getXyd read the resulting state under the same lock.
 */
package com.pelrorix.ar;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.pelrorix.geo.Geo;
import com.pelrorix.image.ImageDownloadListener;
import com.pelrorix.image.ImageDownloader;
import com.pelrorix.layer.lob.Lob;
import com.pelrorix.opengl.renderable.GLQuad;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.opengl.texture.GLViewTexture;

import javax.microedition.khronos.opengles.GL10;

public class ArLob implements ImageDownloadListener {
	private static final String LOG_TAG = "ArLob";
	private static final float LOB_BASE_ALTITUDE = 0f;
	private static final float LOB_SCALE = 0.15f;
	private static final float LOB_OPACITY = 1f;
	private static final float NEAR_LIMIT = 75f;
	private static final float FAR_LIMIT = 125f;

	private Lob mLob;
	private String mId;
	private String mDistanceText;
	/**
	 * Set by update(lob), onImageReady and forceUpdate, and cleared by layout after a redraw;
	 * update with only a new reference point recomputes the position only while this is set.
	 */
	private boolean mUpdated;
	private float mX;
	private float mY;
	private float mLatitude;
	private float mLongitude;
	private float mReferenceLatitude;
	private float mReferenceLongitude;
	private float mDistance;
	private ArRenderContext mContext;
	private Handler mHandler;
	
	private GLTexturableView mLobView;
	private GLViewTexture mLobTexture;
	private GLQuad mLobQuad;
	private Runnable mUpdater;
	private boolean mCulled;
	private boolean mSelected;

	public ArLob(ArRenderContext context, Handler handler, Lob lob) {
		mContext = context;
		mHandler = handler;
		mId = lob.getId();
		mLob = lob;
		// Until the first update the distance is Float.MAX_VALUE.
		mDistance = Float.MAX_VALUE;
		
		// A single Runnable is reused for every post to the handler.
		mUpdater = new Runnable() {
			public void run() {
				layout();
			}
		};
	}

	/**
	 * A null id never matches.
	 */
	public boolean hasId(String id) {
		return id != null && id.equals(mId);
	}

	public synchronized void remove() {
		// Marking the lob culled makes any later layout or render return at once.
		mCulled = true;
		if (mLobTexture != null) {
			mLobTexture.delete();
			mLobTexture = null;
		}
		if (mSelected) {
			mContext.deselectLob(this);
		}
		mLob.purgeAll();
	}

	public float getDistance() {
		return mDistance;
	}

	/**
	 * Prepares the lob texture and quad for rendering.
	 */
	private synchronized void layout() {
		if (mCulled) {
			return;
		}

		GLViewTexture texture = mLobTexture;
		float distance = mDistance;
		float x = mX;
		float y = mY;

		// The texture, view and quad are created on the first layout that is not culled.
		if (texture == null) {
			mLobView = mLob.createLobView();
			texture = new GLViewTexture(mLobView, 0, false);
			texture.useMipmaps(true);
			mLobTexture = texture;
			mLobQuad = new GLQuad();
			mLobQuad.setColor(1f, 1f, 1f, LOB_OPACITY);
		}

		String text = createDistanceText(distance);
		if (mUpdated || !text.equals(mDistanceText)) {
			mUpdated = false;
			mDistanceText = text;
			mLob.onUpdateLobView(mLobView, text);
			texture.layout();

			// Redraw explicitly here when the content is known to be 
			// dirty due to updates or changed resources.
			texture.draw();
		}
		
		float scale;
		// Scale example: 30 m gives 0.15 * 30 / 75 = 0.06, 100 m gives 0.15, 250 m gives 0.15 *
		// 250 / 125 = 0.3.
		if (distance < NEAR_LIMIT) {
			scale = LOB_SCALE * distance / NEAR_LIMIT;
		} else if (distance < FAR_LIMIT) {
			scale = LOB_SCALE;
		} else {
			scale = LOB_SCALE * distance / FAR_LIMIT;
		}		

		// The direction (y, -x) is perpendicular to the lob's bearing, so the quad faces the
		// viewer. Its length works out to 0.5 * scale * width, the quad's half-width. A lob at the
		// viewer has no direction and a quad of no size.
		float rx = distance > 0 ? 0.5f * scale * texture.getWidth() / distance : 0f;
		// Example: a lob due north (x = 0, y = d) gives ry = 0 and rx = 0.5 * scale * width, so
		// the quad spans east to west.
		float ry = -x * rx;
		rx = y * rx;
		// The quad rises from LOB_BASE_ALTITUDE by the texture height at the same scale.
		float z = texture.getHeight() * scale;
		mLobQuad.applyZVector(x, y, LOB_BASE_ALTITUDE, rx, ry, z);
	}

	public synchronized void render(GL10 gl) {
		if (mCulled) {
			return;
		}
		
		GLViewTexture texture = mLobTexture;		
		// Before the first layout there is no texture and nothing is drawn.
		if (texture != null && texture.prepareForRender(gl)) {
			mLobQuad.render(gl);
		}
	}

	/**
	 * Examples: 1234 m gives round(12.34) / 10 = "1.2 km", 456 m gives 10 * round(45.6) = "460 m",
	 * 42.4 m gives "42 m".
	 */
	private String createDistanceText(float distance) {
		if (distance > 999f) {
			return Math.round(distance/100f)/10f + " km";
		} else if (distance > 99f) {
			return 10*Math.round(distance/10f) + " m";
		} else {
			return Math.round(distance) + " m";
		}
	}

	public String getTitle() {
		return mLob.getTitle();
	}

	public String getId() {
		return mId;
	}

	public synchronized boolean isHit(float x, float y, ArProjection projection) {
		// False before the first layout, when no quad exists.
		return mLobQuad != null && mLobQuad.isHit(x, y, projection);
	}

	public void update(float referenceLatitude, float referenceLongitude,
			Lob lob) {
		// The image is requested before the new lob is stored; its arrival sets mUpdated and runs
		// layout.
		ImageDownloader.getImage(lob.getImage(), this);
		mLob = lob;
		mLatitude = lob.getLatitude();
		mLongitude = lob.getLongitude();
		mUpdated = true;
		update(referenceLatitude, referenceLongitude);
	}

	public synchronized void update(float referenceLatitude, float referenceLongitude) {
		mReferenceLatitude = referenceLatitude;
		mReferenceLongitude = referenceLongitude;		
		
		/* Only recompute the position when the lob has been updated. */
		if (mUpdated) {
			/* 1 degree ~ 111319m. 1 degree lon = 1 degree lat * cos(lat).*/
			float y = (mLatitude - mReferenceLatitude)*Geo.DEGREES_TO_METERS;
			float x = (float) ((mLongitude - mReferenceLongitude)*Geo.DEGREES_TO_METERS*Math.cos(mLatitude*Geo.DEGREES_TO_RADIANS));

			// Flat-earth approximation; the cosine uses the lob's latitude. Example: 0.001° of
			// latitude ≈ 111 m.
			float distance = (float) Math.sqrt(y*y + x*x);

			mX = x;
			mY = y;
			mDistance = distance;
			// Culling depends only on distance, so a lob that moves back within range is shown
			// again.
			mCulled = distance > ArProjection.CULL_DISTANCE;			

			/* The layout is run asynchronously through the handler. */
			mHandler.post(mUpdater);
		}
	}

	public synchronized boolean isCulled() {
		return mCulled;
	}

	public void onImageReady(Drawable image) {
		mUpdated = true;
		// Runs layout on the caller's thread, not through the handler.
		layout();
	}

	public void forceUpdate() {
		mUpdated = true;
	}

	/**
	 * Fills xyd[0..2] with x, y and distance, so the array needs at least three entries, and
	 * returns whether the lob is culled.
	 */
	public synchronized boolean getXyd(float[] xyd) {
		xyd[0] = mX;
		xyd[1] = mY;
		xyd[2] = mDistance;
		return mCulled;
	}

	GLTexturableView createDetailView(ImageDownloadListener listener) {
		// Uses the last label built by layout, which is null before the first layout.
		return mLob.createDetailView(listener, mDistanceText);
	}

	void select() {
		mSelected = true;
	}

	void deselect() {
		mSelected = false;
	}

	public void purgeDetails() {
		mLob.purgeDetails();
	}
}
