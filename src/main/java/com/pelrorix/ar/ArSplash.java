/*
 * Draws an OpenGL splash screen: a background quad filling the viewport in the configured color,
 * an optional bitmap logo, and a progress indicator whose texture is rendered from an inflated
 * view layout. After construction, setup places the quads for a viewport, and render is called
 * each frame until it returns false. stop starts a fade-out, after which render frees the
 * textures. While not stopped, render posts a Handler runnable that rotates the progress image and
 * redraws its texture, and positioningDone swaps in the loading text.
 */
package com.pelrorix.ar;

import android.content.res.Resources;
import android.os.Handler;
import android.widget.TextView;

import com.pelrorix.opengl.GLUtilities;
import com.pelrorix.opengl.renderable.GLQuad;
import com.pelrorix.opengl.texture.GLBitmapTexture;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.opengl.texture.GLTexturableViewInflater;
import com.pelrorix.opengl.texture.GLTextureManager;
import com.pelrorix.opengl.texture.GLViewTexture;
import com.pelrorix.view.RotatingImageView;

import javax.microedition.khronos.opengles.GL10;

public class ArSplash {

    private static final String LOG_TAG = "ArSplash";

    /** Screen ratio in the Golden Section Ratio. Used to position the logotype. */
    private static final float PART = (float)(2D / (1D + Math.sqrt(5D)));

    private GLQuad mBackground;

    private GLBitmapTexture mLogoTexture;
    private GLQuad mLogo;

    private GLViewTexture mProgressTexture;
    private GLQuad mProgress;

    private RotatingImageView mProgressImageView;
    private TextView mProgressTextView;

    private int mLoadLobsString;

    private float[] mColor;

    /**
     * Zero while the splash runs; otherwise the System.currentTimeMillis value of the first stop
     * call, which drives the fade and halts progress updates.
     */
    private long mStop;

    private Handler mHandler;

    private Runnable mUpdateProgress;

    /**
     * True from the moment render posts mUpdateProgress until the runnable runs, so at most one
     * update is queued at a time.
     */
    private boolean mUpdatingProgress;

    private static final float LOGO_MARGIN = 20;

    private static final float PROGRESS_OPACITY = 1f;

    private static final long FADE_OUT_TIME = 250;

    public ArSplash(Resources resources, ArSplashConfiguration conf) {
        int backgroundColor = 0;

        if (conf != null) {
            backgroundColor = conf.getColor();

            if (conf.hasLogo()) {
                mLogo = new GLQuad();
                mLogoTexture = new GLBitmapTexture();
                mLogoTexture.setResource(resources, conf.getLogoId());
            }
        }

        float[] colors = new float[4];
        GLUtilities.argbToFloats(backgroundColor, colors);
        mColor = colors;

        mBackground = new GLQuad();

        mProgress = new GLQuad();
        mProgress.setColor(1f, 1f, 1f, PROGRESS_OPACITY);

        // Without a configuration there is no progress layout, so the splash has no progress.
        if (conf != null) {
            GLTexturableView progressLayout =
                GLTexturableViewInflater.inflate(conf.getProgressLayout());

            // The layout must contain a RotatingImageView with id progress and a TextView with id
            // message, because the update runnable and positioningDone drive them.
            mProgressImageView = (RotatingImageView)progressLayout.findViewById(android.R.id.progress);
            mProgressTextView = (TextView)progressLayout.findViewById(android.R.id.message);
            GLViewTexture progressTexture = new GLViewTexture(progressLayout, backgroundColor, true);
            progressTexture.layout();
            progressTexture.draw();
            mProgressTexture = progressTexture;
            mLoadLobsString = conf.getProgressLoadingTextId();
        }

        mHandler = new Handler();
        // Runs on the thread that built the splash, since the Handler is created there. It
        // advances the rotation, redraws the texture and clears mUpdatingProgress so the next
        // render can post it again; it does nothing after stop.
        mUpdateProgress = new Runnable() {

            @Override
            public void run() {
                GLViewTexture progress = mProgressTexture;

                if (progress != null && mStop == 0) {
                    mProgressImageView.rotate();
                    progress.draw();
                    mUpdatingProgress = false;
                }
            }

        };
    }

    public synchronized void setup(int[] viewport) {
        int left = viewport[0];
        int right = viewport[2];
        int bottom = viewport[1];
        int top = viewport[3];

        mBackground.applyXYVector(left, bottom, right, top, 0);

        // Without a logo this stays at the full height, so the clamp below only moves the progress
        // if its top comes within LOGO_MARGIN of the top.
        float logoBottom = top - bottom;
        GLBitmapTexture logo = mLogoTexture;

        if (logo != null) {
            float density = ArApplication.getScreenDensity();
            float logoWidth = logo.getWidth() * density;
            float logoHeight = logo.getHeight() * density;

            // For a 0,0,480,800 viewport, density 1.5 and a 200x100 logo: size 300x150, left =
            // round(180 / 2) = 90, bottom = round(650 * 0.618) = 402.
            float logoLeft = Math.round((right - left - logoWidth) / 2);
            logoBottom = Math.round((top - bottom - logoHeight) * PART);

            mLogo.applyXYVector(
                    logoLeft, logoBottom,
                    logoLeft + logoWidth, logoBottom + logoHeight, 0);
        }

        GLViewTexture progress = mProgressTexture;

        if (progress != null) {
            float width = progress.getWidth();
            float height = progress.getHeight();
            float progressLeft = Math.round((right - left - width) / 2);
            // Centered horizontally and vertically centered on half the golden-section height; a
            // 200x60 texture in that viewport gives round(740 * 0.309 - 30) = 199.
            float progressBottom =
                    Math.round((top - bottom - height) * PART / 2 - (height / 2));

            // Keeps the progress below the logo. With the logo bottom at 402, any progress top
            // above 382 is pushed down so the top is exactly 382.
            if (progressBottom + height + LOGO_MARGIN > logoBottom) {
                progressBottom = logoBottom - height - LOGO_MARGIN;
            }

            mProgress.applyXYVector(
                    progressLeft, progressBottom,
                    progressLeft + width, progressBottom + height, 0);
        }
    }

    public synchronized void stop() {
        if (mStop == 0) {
            mStop = System.currentTimeMillis();
        }
    }

    /**
     * Returns false once the fade is complete, at which point the caller stops rendering. For
     * example, 100 ms after stop, alpha = 1 - 100 / 250 = 0.6.
     */
    public synchronized boolean render(GL10 gl) {
        float alpha = 1f;
        long stop = mStop;

        if (stop > 0) {
            alpha = 1f - (System.currentTimeMillis() - stop) / (float)FADE_OUT_TIME;

            if (alpha <= 0) {
                if (mLogoTexture != null) {
                    mLogoTexture.delete();
                    mLogoTexture = null;
                }

                if (mProgressTexture != null) {
                    mProgressTexture.delete();
                    mProgressTexture = null;
                }

                return false;
            }
        }

        // Blending lets the alpha below fade the splash out.
        GLUtilities.enableBlend(gl);
        GLUtilities.disableTextures(gl);

        float[] color = mColor;
        gl.glColor4f(color[0], color[1], color[2], color[3] * alpha);

        mBackground.render(gl, false);

        GLUtilities.enableTextures(gl);
        GLTextureManager.setAllowedLoads(2);

        GLBitmapTexture logo = mLogoTexture;

        // The logo appears only once its texture is ready; white with the fade alpha draws it in
        // its own colors while fading.
        if (logo != null && logo.prepareForRender(gl)) {
            gl.glColor4f(1f, 1f, 1f, alpha);
            mLogo.render(gl, false);
        }

        if (stop == 0) {
            GLViewTexture progress = mProgressTexture;

            if (progress != null && progress.prepareForRender(gl)) {
                mProgress.render(gl);

                if (!mUpdatingProgress) {
                    mUpdatingProgress = true;
                    mHandler.post(mUpdateProgress);
                }
            }
        }

        return true;
    }

    /**
     * Replaces the progress text with the loading string and redraws the texture; ignored without
     * a progress layout or after stop.
     */
    public synchronized void positioningDone() {
        GLViewTexture progress = mProgressTexture;

        if (progress != null && mStop == 0) {
            mProgressTextView.setText(mLoadLobsString);
            progress.draw();
        }
    }
}
