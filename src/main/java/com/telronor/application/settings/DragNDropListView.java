/*
 * Turns a touch that starts on a row's handle into a drag. The down event records the row, its
 * position and the start point, and each move stores the finger and redraws. dispatchDraw then
 * paints a snapshot of the row, shifted by the finger's travel. Release or cancel clears this
 * state, and only a release then asks the remove or drop listener to act. Touches that start
 * elsewhere keep the ListView's usual behaviour.
 */
package com.telronor.application.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telronor.framework.R;

/* ----------------------------------------------------------------------------
 * DragNDropListView
 * list whose rows are dragged by their handle (ImageView01) to another place; a row dragged
 * sideways by more than half the list's width is removed
 * ---------------------------------------------------------------------------- */

public class DragNDropListView extends ListView {

    /**
     * All three listeners are optional; each call is skipped while its listener is unset.
     */
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private DragListener mDragListener;

    // ----------------------------------------------------------------------------
    // Drag state: the dragged row and its position, where the finger went down and is now, and
    // the floating copy drawn over the list

    private View mDragView;
    private int mStartPosition;
    /**
     * All values are in list coordinates. The copy is drawn at the row's start origin plus the
     * finger's travel: a row with top 100, grabbed at y 120 and dragged to y 200, is drawn with
     * its top at 180.
     */
    private int mDownX, mDownY, mX, mY, mRowLeft, mRowTop;
    private Bitmap mDragBitmap;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x, y);
                // A touch between or below rows is not a drag and falls through to the ListView.
                if (position == INVALID_POSITION)
                    break;
                View row = getChildAt(position - getFirstVisiblePosition());
                if (!onHandle(row, x, y))
                    break;
                startDrag(row, position, x, y);
                // Consuming the down event makes this gesture's later moves and release come here,
                // so the list does not scroll during the drag.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragView == null)
                    break;
                drag(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView == null)
                    break;
                stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP, x, y);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Draws the floating copy of the dragged row where the finger has moved it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null)
            canvas.drawBitmap(mDragBitmap, mRowLeft + mX - mDownX, mRowTop + mY - mDownY, null);
    }

    private boolean onHandle(View row, int x, int y) {
        View handle = row.findViewById(R.id.ImageView01);
        if (handle == null)
            return false;
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // The handle's drawing rect is in the handle's own coordinates; shifting it into the
        // list's coordinates lets it be tested against the touch point.
        offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains(x, y);
    }

    private void startDrag(View row, int position, int x, int y) {
        mDragView = row;
        mStartPosition = position;
        mDownX = x;
        mDownY = y;
        mRowLeft = row.getLeft();
        mRowTop = row.getTop();
        if (mDragListener != null)
            mDragListener.onStartDrag(row);
        // The copy shows the row as the listener has marked it for the drag.
        mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        // The first frame has zero travel, so the copy starts exactly over the row.
        drag(x, y);
    }

    private void drag(int x, int y) {
        mX = x;
        mY = y;
        if (mDragListener != null)
            mDragListener.onDrag(x, y, this);
        invalidate();
    }

    /**
     * Ends the drag; on release the row is removed when moved sideways by more than half the
     * width, else dropped on the position under the finger. The row is shown again first, since
     * pointToPosition passes over invisible rows.
     */
    private void stopDrag(boolean release, int x, int y) {
        View row = mDragView;
        // Cleared before the listeners and the redraw run, so dispatchDraw no longer paints the
        // copy.
        mDragView = null;
        mDragBitmap = null;
        if (mDragListener != null)
            mDragListener.onStopDrag(row);
        invalidate();
        if (!release)
            return;
        // Only horizontal travel from the down point counts, against integer half the width: in a
        // 480 pixel list, 241 pixels or more removes the row.
        if (Math.abs(x - mDownX) > getWidth() / 2) {
            if (mRemoveListener != null)
                mRemoveListener.onRemove(mStartPosition);
            return;
        }
        // A release outside any row ends the drag with no drop.
        int to = pointToPosition(x, y);
        if (to != INVALID_POSITION && mDropListener != null)
            mDropListener.onDrop(mStartPosition, to);
    }
}
