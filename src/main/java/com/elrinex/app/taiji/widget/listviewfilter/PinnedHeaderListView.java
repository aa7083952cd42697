/*
 * Draws a header view over the top of the list for the section of the first visible row, and jumps
 * to a section when an index bar picks one. onMeasure measures the header so it has a measured
 * size. Every onLayout then calls configureHeaderView, which asks the adapter for a pinned-header
 * state, fills and positions the header, and records in mHeaderVisible whether dispatchDraw paints
 * it over the rows. None of this happens unless the adapter implements IPinnedHeader.
 */
package com.elrinex.app.taiji.widget.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the current section pinned at its top (pushed up by the next
 * section row) and scrolls to a section when the index bar asks.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

    /**
     * Null when the adapter given to setAdapter does not implement IPinnedHeader, which keeps
     * configureHeaderView from doing anything.
     */
    private IPinnedHeader mAdapter;
    private View mHeaderView;
    private View mIndexBarView;
    /**
     * Set by configureHeaderView and read by dispatchDraw on the next draw.
     */
    private boolean mHeaderVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * requestLayout makes onMeasure measure the new header and onLayout place it.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    public void setIndexBarView(View view) {
        mIndexBarView = view;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof IPinnedHeader ? (IPinnedHeader) adapter : null;
    }

    /**
     * @param position position of the first visible item, not counting the header views.
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        // A negative position means one of the list's own header views is still the first visible
        // row, so no section header is shown.
        int state = position < 0 ? IPinnedHeader.PINNED_HEADER_GONE : mAdapter.getPinnedHeaderState(position);
        int top = 0;
        // When pushed up, the header moves so its bottom meets the first child's bottom. With a 40
        // px header and a first child ending at 25 px, top is -15 and the header spans -15 to 25.
        // While that bottom is at or below the header height, top stays 0.
        if (state == IPinnedHeader.PINNED_HEADER_PUSHED_UP && getChildCount() > 0) {
            int bottom = getChildAt(0).getBottom();
            if (bottom < mHeaderView.getHeight()) {
                top = bottom - mHeaderView.getHeight();
            }
        }
        mHeaderVisible = state != IPinnedHeader.PINNED_HEADER_GONE;
        if (mHeaderVisible) {
            mAdapter.configurePinnedHeader(mHeaderView, position);
            // Laid out by hand with its measured size, because the header is not a child of the
            // list and no layout pass places it.
            mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + mHeaderView.getMeasuredHeight());
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Subtracting the header view count turns the list position into the adapter item position
        // that getPinnedHeaderState expects.
        configureHeaderView(getFirstVisiblePosition() - getHeaderViewsCount());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them.
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /**
     * setSelection counts the list's header views, so they are added: with one header view,
     * section 3 selects list position 4.
     */
    @Override
    public void filterList(float y, int section, String character) {
        // section is the position of the section row among the items
        setSelection(section + getHeaderViewsCount());
    }
}
