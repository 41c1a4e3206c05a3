/*
 * Radar overlay built from two inflated layouts, a dots view and a field-of-view view, each turned
 * into a texture and drawn on one quad placed in a corner. The dots layer turns with orientation
 * plus azimuth and the field-of-view layer with orientation alone. setLobs hands the lobs to the
 * dots view and redraws its texture; forceUpdate only redraws.
 */
package com.pelrorix.ar;

import com.pelrorix.opengl.GLUtilities;
import com.pelrorix.opengl.renderable.GLQuad;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.opengl.texture.GLTexturableViewInflater;
import com.pelrorix.opengl.texture.GLTextureManager;
import com.pelrorix.opengl.texture.GLViewTexture;

import javax.microedition.khronos.opengles.GL10;

public class ArRadar extends GLQuad {
	private static final String LOG_TAG = "ArRadar";
	private static final float RADAR_OPACITY = 0.9f;
	private static final int MARGIN = 4;

	private GLViewTexture mDotsTexture;
	private GLViewTexture mFovTexture;
	private float mOffsetX;
	private float mOffsetY;
	private ArRadarView mDotsView;

	public ArRadar(ArRadarConfiguration config) {
		GLTexturableView dotsView = GLTexturableViewInflater.inflate(config.getDotsLayoutId());
		// The dots layout must contain an ArRadarView with id android.R.id.list for this cast to
		// work.
		mDotsView = (ArRadarView) dotsView.findViewById(android.R.id.list);
		GLViewTexture dotsTexture = new GLViewTexture(dotsView, 0, true);
		dotsTexture.layout();
		// The quad's size comes from the dots texture only, so the field-of-view texture is drawn
		// at that same size.
		float rx = 0.5f * dotsTexture.getWidth();
		float ry = 0.5f * dotsTexture.getHeight();
		dotsTexture.draw();
		mDotsTexture = dotsTexture;
		
		GLTexturableView fovView = GLTexturableViewInflater.inflate(config.getFovLayoutId());
		GLViewTexture fovTexture = new GLViewTexture(fovView, 0, true);
		fovTexture.layout();
		fovTexture.draw();
		mFovTexture = fovTexture;
		
		applyXYVector(-rx, -ry, rx, ry, 0);
		setColor(1f, 1f, 1f, RADAR_OPACITY);
		
		// Example: a 128 x 128 dots texture puts the centre at (68, 68), leaving a MARGIN-pixel
		// gap from the corner.
		mOffsetX = rx + MARGIN;
		mOffsetY = ry + MARGIN;
	}

	public synchronized void render(GL10 gl, float orientation, float azimuth) {
		GLUtilities.enableTextures(gl);
		GLUtilities.enableBlend(gl);
		GLTextureManager.setAllowedLoads(2);

		// The same quad geometry draws both textures, each only when it is ready.
		if (mDotsTexture.prepareForRender(gl)) {
			render(gl, true, mOffsetX, mOffsetY, orientation + azimuth);
		}

		if (mFovTexture.prepareForRender(gl)) {
			render(gl, true, mOffsetX, mOffsetY, orientation);
		}
	}

	public synchronized void forceUpdate() {
		mDotsTexture.draw();
	}

	public synchronized void setLobs(ArLob[] lobs) {
		mDotsView.setLobs(lobs);
		mDotsTexture.draw();
	}
}
