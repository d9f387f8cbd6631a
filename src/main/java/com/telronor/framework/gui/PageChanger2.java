/*
 * Shows adapter-supplied pages as a horizontally swipeable pager built from three slot layouts
 * holding the previous, current and next page. The pager scrolls through a virtual strip where
 * page n sits at n times (width plus divider), starting at page 1000 so both directions stay
 * positive. placeSubPages positions the slots under the scroll and rotates their views through
 * ViewSupplier once a neighbour is fully in view. A Handler tick every 10 ms, also run from
 * onDraw, calls onAct to ease the scroll toward the page chosen when a touch is released.
 * ViewSupplier tracks the adapter indices around the current page, splices banner views in every
 * few steps and reports page changes to the listener.
 */
package com.telronor.framework.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PageChanger2 extends ViewGroup {
	private static final String tag = "PageChanger2";

	/**
	 * Delay in milliseconds between animation ticks; each tick posts the next one.
	 */
	private static final int ANIMATION_TIME_INTERVAL = 10;
	/**
	 * Divisor in onAct's speed formula: a step moves interval/1000 × gap / 0.1, so a 10 ms tick
	 * covers a tenth of the remaining gap.
	 */
	private static final float ANIMATION_ATTRACTION_DIV = 0.1f;
	/**
	 * Smallest step in pixels per tick, so the last few pixels don't crawl; onAct still clamps the
	 * step to the gap so it never overshoots.
	 */
	private static final float ANIMATION_MIN_SPEED = 5;

	/**
	 * Pixels a finger must travel from the down point before onInterceptTouchEvent treats the
	 * gesture as vertical or takes it over as a horizontal drag.
	 */
	private static final int MIN_BEFORE_SCROLL_DIST = 20;
	/**
	 * A release at least this far from the down point counts as a flick.
	 */
	private static final int MIN_SCROLL_DIST = 15;
	/**
	 * Flick window in milliseconds, measured from the down event.
	 */
	private static final int MIN_SCROLL_TIME = 250;

	/**
	 * Gap in pixels between neighbouring pages; every page offset uses width plus this as its
	 * stride.
	 */
	private int dividerWidth;

	/**
	 * Set when onInterceptTouchEvent saw the down, whose X is then preferred as the flick origin.
	 */
	private boolean beforeTouched = false;
	private float beforePointX, beforePointY;

	/**
	 * Target page in the virtual strip that onAct scrolls toward; starting at 1000 leaves room to
	 * swipe backward without a negative scroll.
	 */
	private int currPageIndex = 1000; // - 'side' motion
	/**
	 * Virtual page whose view sits in the centre slot; placeSubPages moves it one step toward
	 * currPageIndex each time a neighbour is fully shown.
	 */
	private int prevPageIndex = 1000; // - 'adjacent' motion

	/**
	 * Adapter page that the next rebuild opens on.
	 */
	private int selectedPageIndex = 0;

	private boolean touched = false;
	private boolean scrolling = false;
	/**
	 * When true, the next tick jumps straight to the target and setViewsImidiate reloads all
	 * slots; it starts true so the first tick after an adapter arrives rebuilds.
	 */
	private boolean immediateScrolling = true;
	private boolean blockScrolling = false;

	private boolean subPagesExist = false;

	private float pointX;
	private long pointTickTime;

	/**
	 * Scroll offset when the drag began; doTouchTrack offsets from it.
	 */
	private float pointScrollX;

	private OnPageIndexChangedListener onPageIndexChangedListener = null;

	/**
	 * Drives the animation ticks on the thread that created the view.
	 */
	private Handler timer = new Handler();
	private ViewSupplier viewSupplier = new ViewSupplier(); // manages views

	public PageChanger2(Context context, AttributeSet atts, int defStyle) {
		super(context, atts, defStyle);
		initFields();
	}

	public PageChanger2(Context context, AttributeSet atts) {
		super(context, atts);
		initFields();
	}

	public PageChanger2(Context context) {
		super(context);
		initFields();
	}

	/**
	 * Slots are created here, before any adapter, so onLayout and placeSubPages can always index
	 * three records; setCurrentPageIndex(0) only marks a rebuild, which waits for an adapter.
	 */
	private void initFields() {
		setFocusable(true);
		setDescendantFocusability(PageChanger2.FOCUS_AFTER_DESCENDANTS);
		// onDraw must run because each frame also advances the animation.
		setWillNotDraw(false);

		createSubPages();

		dividerWidth = 5;

		setCurrentPageIndex(0);
		timer.removeCallbacks(onTimerListener);
		timer.postDelayed(onTimerListener, ANIMATION_TIME_INTERVAL);
	}

	/**
	 * Slot order 0, 1, 2 is what the rotation methods and getCachedView rely on.
	 */
	private void createSubPages() {
		subPageRecords = new ArrayList<SubPageRecord>();

		// previous, current and next page
		for (int i = 0; i < 3; i++) {
			PrimitiveLayout subView = new PrimitiveLayout(getContext());
			addViewInLayout(subView, -1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT), true);
			SubPageRecord rec = new SubPageRecord(subView);
			subPageRecords.add(rec);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Only this class's LayoutParams are accepted; others are converted through
	 * generateLayoutParams.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * Children are measured with the pager's own specs, but they don't size the pager: it takes
	 * the parent's exact size, or at most its suggested minimum otherwise.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(//
				resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		if (viewSupplier.adapter != null) {
			// Each slot is as wide as the strip from x = 0 past page 1000 plus three times the
			// adapter count, so content scrolled to any reachable page stays inside its bounds.
			// Example: width 480, divider 5, 10 pages gives 485×30 + 485×1000 = 499550 px.
			int scrollWidth = (dividerWidth + width) * viewSupplier.getCount() * 3
					+ (dividerWidth + width) * 1000;

			for (SubPageRecord rec : subPageRecords) {
				rec.subView.layout(0, 0, scrollWidth, height);
			}
		} else {
			for (SubPageRecord rec : subPageRecords) {
				rec.subView.layout(0, 0, width, height);
			}
		}

		// Re-run after each layout so slot offsets follow the new width.
		placeSubPages();
	}

	/**
	 * Touch drags and onAct's scrollBy both end here, so slots are placed before the frame; the
	 * flag is cleared only after placeSubPages so a pending rebuild still happens in this call.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);

		placeSubPages();
		immediateScrolling = false;
	}

	private void onFullSwipe() {
	}

	/**
	 * Shifts content one page forward: the centre takes the old next view, the supplier advances
	 * and the side slots reload. destroyView spares views the supplier currently holds, so the old
	 * previous view can only be released after next() has replaced them.
	 */
	private void gotoNext() {
		// может и не нужно, но на всякий случай
		for (SubPageRecord rec : subPageRecords) {
			rec.subView.removeAllViews();
		}

		viewSupplier.destroyView(subPageRecords.get(1).view);
		subPageRecords.get(1).view = subPageRecords.get(2).view;

		viewSupplier.next();

		viewSupplier.destroyView(subPageRecords.get(0).view);
		subPageRecords.get(0).view = viewSupplier.getPrevView();
		subPageRecords.get(2).view = viewSupplier.getNextView();

		// Views are re-added at the pager's size; they were detached above because a view moving
		// to another slot can have only one parent.
		for (SubPageRecord rec : subPageRecords) {
			if (rec.view != null) {
				rec.subView.addView(rec.view, new PrimitiveLayout.LayoutParams(
						getWidth(), getHeight()));
			}
		}
	}

	/**
	 * Mirror of gotoNext: the centre takes the old previous view, the supplier steps back, and the
	 * old next view is released after prev() for the same reason.
	 */
	private void gotoPrev() {
		// может и не нужно, но на всякий случай
		for (SubPageRecord rec : subPageRecords) {
			rec.subView.removeAllViews();
		}

		viewSupplier.destroyView(subPageRecords.get(1).view);
		subPageRecords.get(1).view = subPageRecords.get(0).view;

		viewSupplier.prev();

		subPageRecords.get(0).view = viewSupplier.getPrevView();
		viewSupplier.destroyView(subPageRecords.get(2).view);
		subPageRecords.get(2).view = viewSupplier.getNextView();

		for (SubPageRecord rec : subPageRecords) {
			if (rec.view != null) {
				rec.subView.addView(rec.view, new PrimitiveLayout.LayoutParams(
						getWidth(), getHeight()));
			}
		}
	}

	/**
	 * The centre view comes straight from the adapter at selectedPageIndex, while the side views
	 * come from the supplier after setSelectedPageIndex, which ignores an index outside
	 * 0..count-1; that case and an empty adapter leave all three slots empty.
	 */
	private void setViewsImidiate() {
		if (immediateScrolling && viewSupplier.getAdapter() != null) {
			// A rebuild drops any page step still pending and reloads all three slots from
			// selectedPageIndex. It waits for an adapter; setAdapter marks it pending again.
			prevPageIndex = currPageIndex;
			viewSupplier.setSelectedPageIndex(selectedPageIndex);

			for (SubPageRecord rec : subPageRecords) {
				rec.subView.removeAllViews();
			}

			if (viewSupplier.getCount() > 0
					&& selectedPageIndex < viewSupplier.getCount()) {
				subPageRecords.get(1).view = viewSupplier.getAdapter()
						.getView(selectedPageIndex);
				subPageRecords.get(0).view = viewSupplier.getPrevView();
				subPageRecords.get(2).view = viewSupplier.getNextView();
			} else {
				Log.e(tag, "PAGER_BIG_ERROR");
				for (SubPageRecord rec : subPageRecords) {
					rec.view = null;
				}
			}

			for (SubPageRecord rec : subPageRecords) {
				if (rec.view != null) {
					rec.subView.addView(rec.view, new PrimitiveLayout.LayoutParams(
							getWidth(), getHeight()));
				}
			}
		}
	}

	/**
	 * Runs on every scroll and layout: it cancels a move toward a missing neighbour, applies any
	 * pending rebuild, takes one page step if due, then scrolls each slot so its content lands on
	 * its virtual page.
	 */
	private void placeSubPages() {
		int scrollX = getScrollX();

		if (prevPageIndex < currPageIndex) {
			// With no next view the target snaps back to the current page, so onAct eases back
			// instead of scrolling into blank space.
			if (viewSupplier.getNextView() == null) {
				currPageIndex = prevPageIndex;
			}
		}

		if (prevPageIndex > currPageIndex) {
			if (viewSupplier.getPrevView() == null) {
				currPageIndex = prevPageIndex;
			}
		}

		setViewsImidiate();

		if (prevPageIndex < currPageIndex) {
			// Floor division, so the step happens only once the next page is fully in view.
			// Example: stride 485, prevPageIndex 1000; scrollX 485484 gives 1000, no step; 485485
			// gives 1001 and gotoNext.
			int numPages = (scrollX / (getWidth() + dividerWidth));

			if (numPages > prevPageIndex) {
				gotoNext();
				prevPageIndex++;
			}
		}

		if (prevPageIndex > currPageIndex) {
			// Ceiling division for the mirror case: with stride 485 and prevPageIndex 1000,
			// scrollX 484516 gives 1000, no step; 484515 gives 999 and gotoPrev.
			int numPages = (scrollX + getWidth() + dividerWidth - 1)
					/ (getWidth() + dividerWidth);

			if (numPages < prevPageIndex) {
				gotoPrev();
				prevPageIndex--;
			}
		}

		int i = -1;
		for (SubPageRecord rec : subPageRecords) {
			// Slots get pages prevPageIndex −1, 0 and +1; scrolling a slot by minus the page
			// offset draws its child, which sits at x = 0, at that page's place in the strip.
			// Example: page 1001 with stride 485 lands at x = 485485.
			rec.pageIndex = prevPageIndex + i;
			rec.subView.scrollTo(-(getWidth() + dividerWidth) * rec.pageIndex,
					0);
			i++;
		}

		subPagesExist = true;
	}

	private ArrayList<SubPageRecord> subPageRecords;

	/**
	 * Pairs a slot layout with the page view now in it and the virtual page it is placed at;
	 * pageIndex is −1 until the first placement.
	 */
	private class SubPageRecord {
		public PrimitiveLayout subView;
		public View view;

		public int pageIndex;

		public SubPageRecord(PrimitiveLayout subView) {
			this.subView = subView;

			view = null;
			pageIndex = -1;
		}
	}

	public void setSwipesToShowBanner(int swipes) {
		viewSupplier.setSwipesToShowBanner(swipes);
	}

	/**
	 * The supplier builds its side views at once and may call the listener; the slots themselves
	 * are refilled on the next tick through the rebuild.
	 */
	public void setAdapter(PageChangerAdapter adapter) {
		viewSupplier.setAdapter(adapter, this);
		immediateScrolling = true;
	}

	public PageChangerAdapter getAdapter() {
		return viewSupplier.getAdapter();
	}

	/**
	 * Also stores the index as selectedPageIndex, so a later rebuild, for example after
	 * setAdapter, reopens on this page.
	 */
	public int getCurrencyPageIndex() {
		selectedPageIndex = viewSupplier.getCurrentPageIndex();
		return selectedPageIndex;
	}

	/**
	 * Applied on the next tick: onAct jumps to the target and its scrollTo runs the rebuild.
	 */
	public void setCurrentPageIndex(int pageIndex) {
		selectedPageIndex = pageIndex;
		immediateScrolling = true;
	}

	// === звено observer ===

	public void setOnPageIndexChangedListener(OnPageIndexChangedListener listener) {
		onPageIndexChangedListener = listener;
	}

	public OnPageIndexChangedListener getOnPageIndexChangedListener() {
		return onPageIndexChangedListener;
	}

	/**
	 * Example: width 480, divider 5, currPageIndex 1001 gives 485485.
	 */
	private int getAttractionPointX() {
		int width = getWidth();
		return (dividerWidth + width) * currPageIndex;
	}

	/**
	 * interval is the real elapsed milliseconds since the last tick. Ticks do nothing while a
	 * finger is down or before layout. Example: a 10 ms tick with a 500 px gap moves 0.01×500/0.1
	 * = 50 px; a 3 px gap is raised to the 5 px minimum, then clamped to 3.
	 */
	protected void onAct(long interval) {
		if (touched || getWidth() <= 0) {
			return;
		}

		int attractionPointX = getAttractionPointX();

		if (immediateScrolling) {
			// The jump goes through scrollTo, which runs the pending rebuild and clears the flag.
			scrollTo(attractionPointX, 0);
			subPagesExist = false;
		}

		if (attractionPointX != getScrollX()) {
			float timeInterval = (float) interval / 1000f;
			float dist = (float) attractionPointX - (float) getScrollX();
			float speedX = timeInterval * dist / ANIMATION_ATTRACTION_DIV;

			if (Math.abs(speedX) < ANIMATION_MIN_SPEED) {
				if (dist > 0) {
					speedX = ANIMATION_MIN_SPEED;
				} else {
					speedX = -ANIMATION_MIN_SPEED;
				}
			}

			if (Math.abs(speedX) > Math.abs(dist)) {
				speedX = dist;
			}

			scrollBy((int) speedX, 0);
		} else {
			subPagesExist = false;
		}
	}

	/**
	 * i is −1, 0 or 1 for the previous, current or next slot; other values go out of the list's
	 * bounds.
	 */
	public View getCachedView(int i) {
		return subPageRecords.get(1 + i).view;
	}

	public View getCurrentView() {
		return subPageRecords.get(1).view;
	}

	private void startTimeTrack() {
		pointTickTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Setting touched pauses onAct, so the animation does not fight the finger.
	 */
	private void startTouchTrack(MotionEvent event) {
		touched = true;

		pointX = event.getX();
		pointScrollX = getScrollX();
	}

	private void doTouchTrack(MotionEvent event) {
		if (!blockScrolling) {
			float currX = event.getX();
			// A finger moving 100 px left raises the scroll by 100, bringing the next page in.
			scrollTo((int) (pointScrollX + pointX - currX), 0);
		}
	}

	private void stopTouchTrack(MotionEvent event) {
		int lastPageIndex = currPageIndex;
		// Nearest page at release: stride 485 and scrollX 485250 give 1000.5, which rounds to
		// 1001.
		currPageIndex = Math.round((float) getScrollX()
				/ (getWidth() + dividerWidth));
		int newPageIndex = currPageIndex;

		long currTicks = SystemClock.elapsedRealtime();

		// a short, fast swipe still flips one page
		if (currTicks - pointTickTime <= MIN_SCROLL_TIME) {
			float pX;

			// The down point seen by the intercept is preferred, since pointX is reset where the
			// drag was taken over, 20 px later.
			if (beforeTouched)
				pX = beforePointX;
			else
				pX = pointX;

			// The flick adds a step only when rounding left the page unchanged. Example: 40 px
			// leftward in 200 ms at scrollX 485040 rounds to 1000, so the target becomes 1001.
			if (Math.abs(pX - event.getX()) >= MIN_SCROLL_DIST
					&& lastPageIndex == newPageIndex) {
				if (event.getX() < pX) {
					currPageIndex++;
				} else {
					currPageIndex--;
				}
			}
		}

		touched = false;
	}

	/**
	 * Taps go through to children; the pager takes over after 20 px of horizontal travel with no
	 * 20 px vertical travel first, or at once on a down while it is still animating, so a finger
	 * can catch it mid-move.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean consumed = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beforeTouched = true;
			beforePointX = event.getX();
			beforePointY = event.getY();

			startTimeTrack();
			blockScrolling = false;

			if (touched || getScrollX() == getAttractionPointX()) {
				scrolling = false;
				consumed = false;
			} else {
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// scrolling becomes true only after vertical travel here, so an up without it counts
			// as a click on the pager.
			if (!scrolling) {
				Log.d(tag, "onSwiper was clicked");
				performClick();
			}
			beforeTouched = false;
			scrolling = false;
			consumed = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - beforePointY) >= MIN_BEFORE_SCROLL_DIST) {
				consumed = false;
				scrolling = true;
			}

			if (!scrolling
					&& Math.abs(event.getX() - beforePointX) >= MIN_BEFORE_SCROLL_DIST) {
				if (!blockScrolling) {
					// Tracking starts at the takeover position, so the 20 px slop doesn't make the
					// page jump.
					startTouchTrack(event);
					consumed = true;
				} else
					return false;
			}

			break;

		default:
			break;
		}

		return consumed;
	}

	/**
	 * Handles gestures that were intercepted or that no child consumed: down restarts tracking and
	 * timing, moves drag the scroll, up picks the target page, and cancel just releases so onAct
	 * eases back to the existing target.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;

		// Before layout there is no page stride to drag against.
		if (getWidth() == 0 || getHeight() == 0) {
			return consumed;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			consumed = true;
			blockScrolling = false;
			startTouchTrack(event);
			startTimeTrack();
			break;

		case MotionEvent.ACTION_UP:
			consumed = true;
			stopTouchTrack(event);
			beforeTouched = false;
			scrolling = false;
			break;

		case MotionEvent.ACTION_MOVE:
			consumed = true;
			doTouchTrack(event);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			consumed = true;
			touched = false;
			scrolling = false;
			beforeTouched = false;
			break;

		default:
			break;
		}

		return consumed;
	}

	/**
	 * Draws nothing itself; each frame advances the animation by one tick.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		onTimerListener.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A detached pager stops ticking; the next onDraw, once it is shown again, restarts it.
		timer.removeCallbacks(onTimerListener);
		super.onDetachedFromWindow();
	}

	/**
	 * lastTickCount persists across runs so onAct gets real elapsed time; the first run only
	 * records it, since there is no interval yet.
	 */
	private Runnable onTimerListener = new Runnable() {
		private long lastTickCount = 0;

		@Override
		public void run() {
			long currTickCount = SystemClock.elapsedRealtime();

			if (lastTickCount != 0) {
				long interval = currTickCount - lastTickCount;
				onAct(interval);
			}

			lastTickCount = currTickCount;

			// Dropping the queued post first keeps a single tick pending even when run is also
			// called from onDraw.
			timer.removeCallbacks(onTimerListener);
			timer.postDelayed(onTimerListener, ANIMATION_TIME_INTERVAL);
		}
	};

	/**
	 * The next view may be a banner rather than an adapter page.
	 */
	public boolean canSwipeNext() {
		return viewSupplier.getNextView() != null;
	}

	public boolean canSwipePrevious() {
		return viewSupplier.getPrevView() != null;
	}

	public void swipeNext() {

	}

	public void swipePrevious() {

	}

	/**
	 * Returns both side views to the adapter, reloads them from the supplier's current indices and
	 * reinstalls them; the centre slot is left as it is.
	 */
	public void resetSideViews() {
		viewSupplier.replaceSideViews();

		subPageRecords.get(0).subView.removeAllViews();
		subPageRecords.get(0).view = viewSupplier.getPrevView();
		if (subPageRecords.get(0).view != null) {
			subPageRecords.get(0).subView.addView(subPageRecords.get(0).view,
					new PrimitiveLayout.LayoutParams(getWidth(), getHeight()));
		}

		subPageRecords.get(2).subView.removeAllViews();
		subPageRecords.get(2).view = viewSupplier.getNextView();
		if (subPageRecords.get(2).view != null) {
			subPageRecords.get(2).subView.addView(subPageRecords.get(2).view,
					new PrimitiveLayout.LayoutParams(getWidth(), getHeight()));
		}
	}

	// ViewSupplier
	// manages views supply, handles missing and null views handly
	private static class ViewSupplier {
		private PageChangerAdapter adapter = null;
		private PageChanger2 pageChanger;
		private View nextView;
		private View prevView;
		/**
		 * Adapter indices of the side pages; they differ by 2 when a real page is centred and by 1
		 * while a banner is the centre page.
		 */
		private int nextIndex = 1;
		private int prevIndex = -1; // virtual index (>= 0 means real index)

		/**
		 * Last page index reported to the listener.
		 */
		private int pageIndex = 0;

		private static final int BANNER_NONE = 0;
		private static final int BANNER_READY = 1;
		private static final int BANNER_RIGHT = 2;
		private static final int BANNER_LEFT = 3;

		/**
		 * READY means both side views are banners; RIGHT marks that a banner is now the centre
		 * page.
		 */
		private int banner = BANNER_NONE;
		/**
		 * Counts steps in either direction; when it passes swipesToShowBanner it wraps to 0 and,
		 * if the adapter's showBanners() is true, banners go on.
		 */
		private int swipes = 1;
		private int swipesToShowBanner = 5;

		/**
		 * pageChanger must be set before placeViews, which reads its listener.
		 */
		public void setAdapter(PageChangerAdapter adapter,
				PageChanger2 pageChangerView) {
			this.adapter = adapter;
			this.pageChanger = pageChangerView;
			placeViews();
		}
		
		public void setSwipesToShowBanner(int swipes){
			swipesToShowBanner = swipes;
		}

		public PageChangerAdapter getAdapter() {
			return adapter;
		}

		public int getCount() {
			return adapter.getCount();
		}

		/**
		 * An out-of-range index is ignored; otherwise one index is put on each side of it.
		 */
		public void setSelectedPageIndex(int pageIndex) {
			if (pageIndex >= 0 && pageIndex < adapter.getCount()) {
				nextIndex = pageIndex + 1;
				prevIndex = pageIndex - 1;
				placeViews();
			}
		}

		/**
		 * The listener fires only when the gap is 2, meaning a real page is centred, and the index
		 * changed. Example: prevIndex 3, nextIndex 5 reports page 4.
		 */
		private void placeViews() {
			if (banner == BANNER_READY) {
				nextView = adapter.getRightBannerView();
				prevView = adapter.getLeftBannerView();
			} else {
				if (nextIndex < adapter.getCount()) {
					nextView = adapter.getView(nextIndex);
				} else {
					nextView = null;
				}

				if (prevIndex >= 0) {
					prevView = adapter.getView(prevIndex);
				} else {
					prevView = null;
				}
			}
			Log.d(tag, "Index = " + prevIndex + ", " + nextIndex);

			if (nextIndex - prevIndex == 2) {
				int newPageIndex = prevIndex + 1;

				if (newPageIndex != pageIndex) {
					pageIndex = newPageIndex;

					if (pageChanger.getOnPageIndexChangedListener() != null)
						pageChanger.getOnPageIndexChangedListener()
								.onSelectedIndexChanged(pageIndex);
				}
			}
		}

		public int getCurrentPageIndex() {
			return pageIndex;
		}

		/**
		 * With the default of 5 and swipes starting at 1, the fifth step wraps. Example: at page 4
		 * (3,5) it goes READY (4,6), reports page 5 and places banners on both sides; the next
		 * step gives RIGHT (5,6) with a banner centred and no report; the next gives NONE (5,7)
		 * and page 6.
		 */
		public void next() {
			swipes++;
			if (swipes > swipesToShowBanner) {
				swipes = 0;
			}

			if (swipes == 0 && adapter.showBanners()) {
				banner = BANNER_READY;
				prevIndex++;
				nextIndex++;
			} else {
				switch (banner) {
				case BANNER_NONE:
					++prevIndex;
					++nextIndex;
					break;
				case BANNER_READY:
					banner = BANNER_RIGHT;
					++prevIndex;
					break;
				case BANNER_RIGHT:
					banner = BANNER_NONE;
					++nextIndex;
					break;
				case BANNER_LEFT:
					banner = BANNER_NONE;
					++nextIndex;
					break;
				}
			}

			placeViews();
		}

		/**
		 * Mirror of next: from READY (4,6) a step back gives (4,5) with the left banner centred;
		 * another step back returns (3,5) and reports page 4.
		 */
		public void prev() {
			swipes++;
			if (swipes > swipesToShowBanner) {
				swipes = 0;
			}

			if (swipes == 0 && adapter.showBanners()) {
				banner = BANNER_READY;
				prevIndex--;
				nextIndex--;
			} else {
				switch (banner) {
				case BANNER_NONE:
					--prevIndex;
					--nextIndex;
					break;
				case BANNER_READY:
					banner = BANNER_RIGHT;
					--nextIndex;
					break;
				case BANNER_RIGHT:
					banner = BANNER_NONE;
					--prevIndex;
					break;
				case BANNER_LEFT:
					banner = BANNER_NONE;
					--prevIndex;
					break;
				}
			}

			placeViews();
		}

		public View getNextView() {
			return nextView;
		}

		public View getPrevView() {
			return prevView;
		}

		public boolean canStepNext(int steps) {
			return nextIndex + steps < adapter.getCount();
		}

		public boolean canStepPrev(int steps) {
			return prevIndex - steps >= 0;
		}

		/**
		 * Views the supplier holds as side views and the adapter's banner views are kept; anything
		 * else goes back to the adapter.
		 */
		public void destroyView(View v) {
			if (v != prevView && v != nextView
					&& v != adapter.getRightBannerView()
					&& v != adapter.getLeftBannerView()) {
				adapter.destroyView(v);
			}
		}

		/**
		 * Unlike destroyView, returns both side views to the adapter unconditionally, then reloads
		 * them as placeViews does but without notifying the listener.
		 */
		public void replaceSideViews() {
			adapter.destroyView(prevView);
			adapter.destroyView(nextView);

			if (banner == BANNER_READY) {
				nextView = adapter.getRightBannerView();
				prevView = adapter.getLeftBannerView();
			} else {
				if (nextIndex < adapter.getCount()) {
					nextView = adapter.getView(nextIndex);
				} else {
					nextView = null;
				}

				if (prevIndex >= 0) {
					prevView = adapter.getView(prevIndex);
				} else {
					prevView = null;
				}
			}
		}
	}

	/** Per-child layout information associated with PageChanger2. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
