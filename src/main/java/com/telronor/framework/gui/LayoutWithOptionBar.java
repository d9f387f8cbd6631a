/*
 * Stacks every child over the full area and keeps an option bar inside its own sub-layout, which
 * it slides in and out at the bottom edge by changing that sub-layout's vertical scroll.
 * showOptionBar sets the target and starts an animation driven by draw passes. On each pass onDraw
 * calls processAnimation, which calls onAct; onAct moves the scroll one step and asks for another
 * draw until the target is reached.
 */
package com.telronor.framework.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class LayoutWithOptionBar extends ViewGroup {

    private long lastTickCount = 0;
    private boolean animating = false;

    private PrimitiveLayout optionBarSubView;
    private View optionBarView = null;

    private boolean showOptionBar = false;

    public LayoutWithOptionBar(Context context) {
        super(context);
        init();
    }

    public LayoutWithOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayoutWithOptionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw by default; without this the animation would never advance.
        setWillNotDraw(false);
        optionBarSubView = new PrimitiveLayout(getContext());
        addViewInLayout(optionBarSubView, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
    }

    public void setOprionBarView(View view) {
        optionBarView = view;
        optionBarSubView.removeAllViews();
        optionBarSubView.addView(view);
        // Moves the sub-layout to the end of the child list so it draws above children added
        // later.
        optionBarSubView.bringToFront();
    }

    public View getOptionBarView() {
        return optionBarView;
    }

    public void showOptionBar(boolean bShow) {
        showOptionBar = bShow;

        startAnimation();
    }

    public boolean getShowOptionBar() {
        return showOptionBar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.layout(0, 0, width, height);
        }
        // A zero scroll is taken as the starting state, so the bar starts hidden one full height
        // below; later layouts keep whatever scroll is current.
        if (optionBarSubView.getScrollY() == 0) {
            optionBarSubView.scrollTo(0, -height);
        }
    }

    private boolean onActScroll(long elapsed) {
        boolean stablized = true;
        final float currScrollY = optionBarSubView.getScrollY();
        // Targets: height 800 and bar 100 give -800 hidden and -700 shown. Reading optionBarView's
        // height needs setOprionBarView to have been called first.
        float atrractionPointY = -getHeight();
        if (showOptionBar) {
            atrractionPointY = -(getHeight() - optionBarView.getHeight());
        }
        Log.d("AAA", "Y = " + currScrollY);
        if (currScrollY != atrractionPointY) {
            final float dY = atrractionPointY - currScrollY;
            // Moves a third of the remaining distance per draw, whatever elapsed is. From -800
            // toward -700 the scroll goes -766, then -744, and so on until within 5 px, then snaps
            // to the target.
            if (Math.abs(dY) > 5) {
                optionBarSubView.scrollTo(0, (int) (currScrollY + dY / 3));
            } else {
                optionBarSubView.scrollTo(0, (int) (atrractionPointY));
            }
            stablized = false;
        }

        // True while still moving, so onAct keeps requesting draws.
        return !stablized;
    }

    protected void onAct(long elapsed) {
        boolean needUpdate = false;
        if (onActScroll(elapsed)) {
            needUpdate = true;
        }

        if (needUpdate) {
            postInvalidate();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        lastTickCount = SystemClock.elapsedRealtime();
        animating = true;
        postInvalidate();
    }

    private void stopAnimation() {
        animating = false;
    }

    private void processAnimation() {
        if (animating) {
            long currTickCount = SystemClock.elapsedRealtime();
            if (lastTickCount != 0) {
                long elapsed = currTickCount - lastTickCount;
                onAct(elapsed);
            }
            lastTickCount = currTickCount;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        processAnimation();
    }
}
