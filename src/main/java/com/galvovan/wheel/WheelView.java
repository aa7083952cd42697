/*
 * Vertical picker that keeps five child rows, centred on mCurrentItem, and rebuilds them from the
 * adapter whenever the current item changes. Touch input is turned into setCurrentItem calls. That
 * method clamps the index to the adapter's range and notifies listeners only on a real change.
 */
package com.galvovan.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galvovan.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: shows the current item in the middle row with its neighbours above and below. Dragging
 * moves the current item by one per row dragged, a tap on a row makes it current, and each change
 * is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private float mLastY;
    private boolean mDragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Clamps a kept index into the new adapter's range. With an empty adapter, min gives -1
        // and max lifts it back to 0.
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
        showItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            showItems();
            // Iterates over a copy, so a listener may add or remove listeners during the callback
            // without a ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        // Walks from two above to two below the current item. At either end of the list the
        // adapter returns null for the missing indexes, and an empty row keeps the current item in
        // the middle.
        for (int i = mCurrentItem - VISIBLE_ITEMS / 2; i <= mCurrentItem + VISIBLE_ITEMS / 2; i++) {
            View item = mAdapter.getItem(i, null, this);
            if (item == null) {
                item = mAdapter.getEmptyItem(null, this);
            }
            item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int rowHeight() {
        // Before the first layout, the rows have no height yet, so the view height divided by five
        // is used. The floor of 1 keeps the divisions in onTouchEvent from dividing by zero.
        return Math.max(1, getChildCount() > 0 ? getChildAt(0).getHeight() : getHeight() / VISIBLE_ITEMS);
    }

    /**
     * Returning true after ACTION_DOWN keeps the MOVE and UP events of the gesture coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag distance in whole rows, truncated toward zero. With mLastY at 100, the
                // finger at 35 and rows 30 high, 65 / 30 gives 2 rows. mLastY then becomes 40, so
                // the leftover 5 pixels count toward the next step.
                int rows = (int) ((mLastY - event.getY()) / rowHeight());
                if (rows != 0) {
                    mDragged = true;
                    mLastY -= rows * rowHeight();
                    setCurrentItem(mCurrentItem + rows);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    // Maps the tapped row to an offset from the middle. A tap at y 95 with
                    // 30-pixel rows gives row 3, then 3 - 2 = +1, which selects the item just
                    // below the current one.
                    setCurrentItem(mCurrentItem + (int) (event.getY() / rowHeight()) - VISIBLE_ITEMS / 2);
                }
                break;
        }
        return true;
    }
}
