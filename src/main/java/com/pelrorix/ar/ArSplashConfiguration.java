package com.pelrorix.ar;

/**
 * Splash settings in builder style. The progress layout and text are required; color and logo are
 * optional.
 */
public class ArSplashConfiguration {

    private int mProgressLayout;

    private int mProgressText;

    /**
     * Stays 0 unless setColor() is called.
     */
    private int mColor;

    private int mLogo;

    public ArSplashConfiguration(int progressLayout, int progressText) {
        mProgressLayout = progressLayout;
        mProgressText = progressText;
    }

    int getColor() {
        return mColor;
    }

    boolean hasLogo() {
        // 0 means "no logo", so resource id 0 can never be used as a logo.
        return mLogo != 0;
    }

    int getLogoId() {
        return mLogo;
    }

    public ArSplashConfiguration setLogoId(int id) {
        mLogo = id;
        return this;
    }

    /**
     * Color as an ARGB int for the background when no icon is set or when the
     * icon is transparent
     */
    public ArSplashConfiguration setColor(int color) {
        mColor = color;
        return this;
    }

    // Getters

    public int getProgressLayout() {
        return mProgressLayout;
    }

    public int getProgressLoadingTextId() {
        return mProgressText;
    }
}
