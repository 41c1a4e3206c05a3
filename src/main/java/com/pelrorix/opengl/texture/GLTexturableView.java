package com.pelrorix.opengl.texture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view inflated from a layout to be drawn into a texture. It is never attached to a window.
 */
public class GLTexturableView {
	private View mView;

	public GLTexturableView(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}

	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	/**
	 * The event is in view pixels. A detached view only queues its clicks, so the clickable view
	 * under the lifted finger is clicked here.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			View target = findClickable(mView, event.getX(), event.getY());
			if (target != null) {
				return target.performClick();
			}
		}
		return true;
	}

	private static View findClickable(View view, float x, float y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; --i) {
				View child = group.getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					View target = findClickable(child, x - child.getLeft(), y - child.getTop());
					if (target != null) {
						return target;
					}
				}
			}
		}
		return view.isClickable() ? view : null;
	}

	/**
	 * The view is measured within the screen.
	 */
	public int getMaxWidth() {
		return mView.getResources().getDisplayMetrics().widthPixels;
	}

	public int getMaxHeight() {
		return mView.getResources().getDisplayMetrics().heightPixels;
	}
}
