/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry
 * serves: a vertical LinearLayout holding the refreshable view between two progress indicators.
 * Pulling down at the top (or up at the end, in Mode.BOTH) further than a threshold and releasing
 * starts a refresh and reports it to the listener; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. PULL_FROM_START is the default. */
    public enum Mode {
        PULL_FROM_START,
        BOTH
    }

    /** Told about every refresh, whichever end it was pulled from. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told about refreshes separately for each end. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float PULL_THRESHOLD_DP = 64;

    final T mRefreshableView;
    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private final float mPullThreshold;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing;
    // Where the current gesture last was while the view could still scroll towards that end.
    private float mPullDownFromY;
    private float mPullUpFromY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;

        // The layout's list attributes (divider, numColumns, ...) apply to the inner view; the
        // id and visibility stay with this wrapper.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(VISIBLE);

        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        addView(mHeader);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter);
    }

    abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static ProgressBar createIndicator(Context context) {
        ProgressBar indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        indicator.setLayoutParams(params);
        return indicator;
    }

    public void setMode(Mode mode) {
        if (mode != null) {
            mMode = mode;
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    /**
     * Enters the refreshing state as if the user had pulled down, and reports it to the listener.
     * Does nothing while already refreshing.
     *
     * @param showIndicator whether the top progress indicator is shown meanwhile
     */
    public void setRefreshing(boolean showIndicator) {
        startRefresh(true, showIndicator);
    }

    /** Leaves the refreshing state and hides the indicators. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart, boolean showIndicator) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        if (showIndicator) {
            (fromStart ? mHeader : mFooter).setVisibility(VISIBLE);
        }
        if (mListener2 != null) {
            if (fromStart) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        } else if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    /** Watches the gesture without taking it from the refreshable view. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullDownFromY = y;
                mPullUpFromY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canScroll(-1)) {
                    mPullDownFromY = y;
                }
                if (canScroll(1)) {
                    mPullUpFromY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!canScroll(-1) && y - mPullDownFromY > mPullThreshold) {
                    startRefresh(true, true);
                } else if (mMode == Mode.BOTH && !canScroll(1) && mPullUpFromY - y > mPullThreshold) {
                    startRefresh(false, true);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private boolean canScroll(int direction) {
        if (mRefreshableView instanceof AbsListView) {
            return ((AbsListView) mRefreshableView).canScrollList(direction);
        }
        return mRefreshableView.canScrollVertically(direction);
    }
}
