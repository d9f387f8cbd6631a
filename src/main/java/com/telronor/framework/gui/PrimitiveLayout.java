/*
 * A ViewGroup that measures its children against its own specs and lays them all over one another
 * at its origin.
 */
package com.telronor.framework.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places every child at (0,0) at its measured size. Callers move the content by scrolling this
 * layout. It takes no touches itself, so a touch that misses its children goes on to the views
 * below it.
 */
public class PrimitiveLayout extends ViewGroup {

	public PrimitiveLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// The layout's own size ignores its children. It is the suggested minimum resolved against
		// each spec, so an exact spec gives exactly that size.
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			// The bounds passed in are not used, so a child's place on screen depends only on how
			// far the layout is scrolled.
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
