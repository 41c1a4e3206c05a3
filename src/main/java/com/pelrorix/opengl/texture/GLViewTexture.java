package com.pelrorix.opengl.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into an OpenGL texture using {@link Bitmap}s and the
 * {@link Canvas} API.
 * <p>
 * The view is only measured and laid out when {@link #layout()} is called.
 */
public class GLViewTexture extends GLTexture {
    private static final String LOG_TAG = "GLViewTexture";

    /** We only need one global {@link Canvas} */
    private static final Canvas sCanvas = new Canvas();

    /** The view to texturize */
    private GLTexturableView mTexturableView;

    /** Bitmap to cache */
    private Bitmap mBitmap;

    /** A {@link View} need to be measured before its drawn */
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    /** Assist switch to decide if {@link Bitmap} caching is wanted */
    private boolean mKeepBitmap;

    /** Color the bitmap is cleared with before the view is drawn */
    private int mClearColor;

    /**
     * @param view View to texturize
     * @param clearColor Color to fill in where the {@code view} is transparent
     * @param keepBitmap Keep a reference to the created {@link Bitmap}
     */
    public GLViewTexture(GLTexturableView view, int clearColor,
            boolean keepBitmap) {
        mTexturableView = view;
        mClearColor = clearColor;
        mKeepBitmap = keepBitmap;
    }

    /**
     * Must run before draw(): draw() sizes its bitmap from the width and height measured here,
     * which stay 0 until the first layout. AT_MOST lets the view be smaller than the maximum.
     */
    public synchronized void layout() {
        GLTexturableView v = mTexturableView;
        View view = v.getView();
        view.measure(
                View.MeasureSpec.makeMeasureSpec(v.getMaxWidth(),
                        View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(v.getMaxHeight(),
                        View.MeasureSpec.AT_MOST));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public synchronized void draw() {
        View view = mTexturableView.getView();
        Bitmap bm = mBitmap;
        if (bm == null) {
            // Reused while mBitmap is non-null, so a later layout() to a new size only takes
            // effect once the bitmap has been dropped by onBitmapDone() or delete().
            bm = createBitmap(mMeasuredWidth, mMeasuredHeight);
            mBitmap = bm;
        }
        // Clearing first keeps the previous frame from showing through transparent parts of the
        // view.
        bm.eraseColor(mClearColor);
        Canvas c = sCanvas;
        c.setBitmap(bm);
        view.computeScroll();
        // The canvas is shared by all instances, so the scroll translation is undone before
        // another draw uses it.
        int saveCount = c.save();
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        c.restoreToCount(saveCount);

        // Mark the texture as unloaded so the new bitmap gets uploaded.
        setUnloaded();
    }

    @Override
    public synchronized void delete() {
        super.delete();
        if (mBitmap != null) {
            recycleBitmap(mBitmap);
            mBitmap = null;
        }
    }

    @Override
    protected synchronized Bitmap onDraw() {
        return mBitmap;
    }

    @Override
    protected synchronized void onBitmapDone(Bitmap bitmap) {
        // Without keepBitmap the bitmap is freed after upload, and the next draw() allocates a new
        // one.
        if (!mKeepBitmap) {
            recycleBitmap(bitmap);
            mBitmap = null;
        }
    }

    public int getHeight() {
        return mMeasuredHeight;
    }

    public int getWidth() {
        return mMeasuredWidth;
    }
}
