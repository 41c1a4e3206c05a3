package com.pelrorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that turns one step on each rotate(); the owner redraws it afterwards.
 */
public class RotatingImageView extends ImageView {
	private static final float STEP = 30f;

	public RotatingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void rotate() {
		setRotation((getRotation() + STEP) % 360f);
	}
}
