/*
 * Shows a vertical column of rows built by a WheelViewAdapter, centred on a selected index, and
 * changes that index as the user drags up or down. updateRows rebuilds the rows from currentItem
 * and visibleItems whenever either changes, the adapter is replaced, or the adapter reports a data
 * change through dataObserver. Touch handling takes every event from the rows. It records the
 * start position and row height on down, maps each move to an absolute new index through
 * setCurrentItem, and brackets the gesture with scroll-started and scroll-finished callbacks.
 * setCurrentItem clamps to the adapter's range and is where change listeners are told.
 */
package com.quamerix.btlight.view.widget.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quamerix.btlight.view.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple wheel: shows visibleItems rows around the current item, the current one in the
 * middle. A vertical drag moves the current item by one for each row height dragged.
 */
public class WheelView extends LinearLayout {
    /** Default count of visible items */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Row height used when the rows have no size yet, in dp */
    private static final int DEF_ROW_HEIGHT_DP = 40;

    /**
     * Supplies the row views; while null the wheel shows no rows and ignores touches.
     */
    private WheelViewAdapter viewAdapter;
    /**
     * Stays at least 1, because setVisibleItems raises smaller counts, so the divisions in
     * updateRows and getRowHeight never divide by zero.
     */
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Index of the middle row; stays 0 until setCurrentItem runs with a non-empty adapter.
     */
    private int currentItem = 0;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /**
     * Registered on the current adapter so that data changes redraw the rows around the unchanged
     * current index.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateRows();
        }

        @Override
        public void onInvalidated() {
            updateRows();
        }
    };

    // drag state
    private float dragStartY;
    /**
     * Index and row height captured on ACTION_DOWN; each move computes the new index from these,
     * not from the previous move, so rounding does not pile up over a long drag.
     */
    private int dragStartItem;
    private int dragRowHeight;
    /**
     * True from the first non-zero move until up or cancel, so each gesture fires one started
     * callback and at most one finished callback.
     */
    private boolean isScrolling;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Rows are children stacked top to bottom, so child i is row i.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Sets the count of rows shown
     */
    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        updateRows();
    }

    /**
     * Sets the adapter that supplies the rows
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Detach from the old adapter so its later data changes no longer rebuild this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Drop the old adapter's views so they are not offered to the new adapter as reusable
        // rows.
        removeAllViews();
        updateRows();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Sets the current item, clamped to the adapter's range. Notifies the changing listeners
     * when the value differs.
     */
    public void setCurrentItem(int index) {
        // With no adapter or no items the call does nothing and no listener is told.
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamp: with 10 items, an index of 12 becomes 9 and an index of -3 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Rows are rebuilt before the listeners run, so a listener that reads the view sees the
        // new middle row.
        updateRows();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    /**
     * Fills the rows from the adapter, reusing the existing row views.
     */
    private void updateRows() {
        if (viewAdapter == null) {
            removeAllViews();
            return;
        }
        int count = viewAdapter.getItemsCount();
        // The current item sits at row visibleItems/2. With 5 rows and currentItem 0, first is -2,
        // so rows 0 and 1 get empty items and row 2 shows item 0.
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            int index = first + i;
            // The child already in this slot is offered for reuse; when the adapter hands it back
            // unchanged, nothing is removed or added.
            View convertView = i < getChildCount() ? getChildAt(i) : null;
            View row = index >= 0 && index < count
                    ? viewAdapter.getItem(index, convertView, this)
                    : viewAdapter.getEmptyItem(convertView, this);
            if (row != convertView) {
                if (convertView != null) {
                    removeViewAt(i);
                }
                if (row != null) {
                    addView(row, i);
                }
            }
        }
        // Trims children left over after visibleItems shrank.
        while (getChildCount() > visibleItems) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /**
     * Tries in order the first row's laid-out height, its unconstrained measured height, the
     * wheel's height split evenly, then 40 dp in pixels (80 at density 2). It never returns less
     * than 1, so the drag division cannot divide by zero.
     */
    private int getRowHeight() {
        View row = getChildCount() > 0 ? getChildAt(0) : null;
        if (row != null) {
            if (row.getHeight() > 0) {
                return row.getHeight();
            }
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (row.getMeasuredHeight() > 0) {
                return row.getMeasuredHeight();
            }
        }
        if (getHeight() > 0) {
            return Math.max(1, getHeight() / visibleItems);
        }
        return Math.max(1, (int) (DEF_ROW_HEIGHT_DP * getResources().getDisplayMetrics().density));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // the rows never get the touches, the wheel handles them itself
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            // Returning false leaves the gesture unconsumed.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dragStartY = event.getY();
                dragStartItem = currentItem;
                dragRowHeight = getRowHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a move that arrives without a preceding down, while the stored height is
                // still 0.
                if (dragRowHeight == 0) {
                    dragRowHeight = getRowHeight();
                }
                float dy = event.getY() - dragStartY;
                if (!isScrolling && dy != 0) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // dragging up brings the following items into the middle
                setCurrentItem(dragStartItem - (int) (dy / dragRowHeight));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Finished is only reported if a move actually started scrolling.
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Every event is consumed while the wheel is enabled and has an adapter, so the rest of
        // the gesture keeps arriving.
        return true;
    }
}
