/*
 * Sizes an image view from its drawable's aspect ratio whenever a width is imposed on it.
 */
package com.telronor.framework.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Ad image of a list row: it takes the row's width and the height that keeps the image's
 * proportions.
 */
public class BannerImage extends ImageView {

	public BannerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// Falls back to ImageView's own measuring when there is no drawable, when the intrinsic
		// width is not positive (which also avoids a division by zero), or when the width is
		// unconstrained.
		if (d != null && d.getIntrinsicWidth() > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Height follows the width: 480 wide with a 300 by 100 image gives 160. The height
			// spec is ignored.
			setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
