/*
 * Hosts a single ad view and forces it to the ad size, converted from dip to pixels, pinned to the
 * top-left corner. The container's own size comes from the parent's specs and its suggested
 * minimum, not from the ad, so the two can differ.
 */
package com.telronor.framework.gui;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.AdView;

public class DoubleClickBannerJacket extends ViewGroup {
    private AdSize adSize;
    private AdView adView;

    public DoubleClickBannerJacket(Context context, AdView adView, AdSize adSize) {
        super(context);

        this.adSize = adSize;
        this.adView = adView;

        addView(adView);
    }

    /**
     * Density scaling with truncation: 50 dip at density 1.5 gives 75 px, and 25 dip at density
     * 1.5 gives 37.5, cut to 37.
     */
    private int dipToPx(int dipValue) {
        Resources resources = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, resources.getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int sizeSpec = View.MeasureSpec.makeMeasureSpec(dipToPx(adSize.getWidth()), View.MeasureSpec.EXACTLY);
        int hightSpec = View.MeasureSpec.makeMeasureSpec(dipToPx(adSize.getHeight()), View.MeasureSpec.EXACTLY);
        adView.measure(sizeSpec, hightSpec);

        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same dip conversion as onMeasure, so the laid-out bounds match the exact size
        // the ad was measured at.
        adView.layout(0, 0, dipToPx(adSize.getWidth()), dipToPx(adSize.getHeight()));
    }
}
