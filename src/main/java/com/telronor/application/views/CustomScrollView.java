/*
 * Toggles two arrow views as the content scrolls, once setArrows has supplied them. Each scroll
 * change updates both arrows, and drawing at the start position decides the right arrow from the
 * width passed to setDisplayWidth.
 */
package com.telronor.application.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/***
 * Horizontal scroll view that shows or hides left and right arrow views
 * depending on the scroll position.
 */
public class CustomScrollView extends HorizontalScrollView {
	
	private View arrowLeft;
	private View arrowRight;
	private int displayWidth;

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context) {
		super(context);
	}
	
	@Override
	protected int computeHorizontalScrollRange() {
		return super.computeHorizontalScrollRange();
	}

	public void setArrows(View left, View right) {
		this.arrowLeft = left;
		this.arrowRight = right;
	}

	public void setDisplayWidth(int width) {
		this.displayWidth = width;
	}
	
    @Override
    public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
    	// Both arrows are used here without a null check, so setArrows must run before any scroll.
    	if(newX > 0) {
    		if(arrowLeft.getVisibility() != View.VISIBLE) {
	    		arrowLeft.setVisibility(View.VISIBLE);
    		}
    	}
    	else {
    		arrowLeft.setVisibility(View.GONE);
    	}
    	
    	// The right arrow hides once the visible right edge reaches the content end: a width of
    	// 480 at scroll 520 with a range of 1000 gives 1000, which hides it.
    	if(getWidth() + newX >= computeHorizontalScrollRange()) {
    		arrowRight.setVisibility(View.GONE);
    	}
    	else {
    		arrowRight.setVisibility(View.VISIBLE);
    	}
    	
        super.onScrollChanged(newX, newY, oldX, oldY);
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getScrollX() == 0 && arrowRight != null) {
			// displayWidth stays 0 until set, so the arrow shows for any positive range.
			if (computeHorizontalScrollRange() <= displayWidth) {
				arrowRight.setVisibility(View.GONE);
			} else {
				arrowRight.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
