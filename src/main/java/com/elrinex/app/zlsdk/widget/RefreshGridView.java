/*
 * Grid that can be pulled from both ends and loads its data by page through the OnRequestListener
 * declared in RefreshListView. A pull from the top resets the page to 1, asks for it and empties
 * the RefreshAdapter's list; a pull from the bottom asks for the next page. The caller puts the
 * data into the adapter and then ends the gesture with loadCompleteOnce, or with loadComplete when
 * there is no more data, which also shows a snackbar.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;

import java.util.List;

public class RefreshGridView extends PullToRefreshGridView {
    private static final String TAG = "RefreshGridView";

    private RefreshListView.OnRequestListener mRequestListener;

    /**
     * Pages are numbered from 1, and each request asks for 30 items.
     */
    private static final int PAGE_START = 1;
    private static final int PAGE_SIZE = 30;
    /**
     * Starts at 0, so a pull up before any pull down still asks for page 1; after a pull down,
     * pull ups ask for pages 2, 3 and so on.
     */
    private int mCurrentPage;

    private RefreshAdapter mAdapter;

    public RefreshGridView(Context context) {
        this(context, null);
    }

    public RefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnRefreshListener(new OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With no listener set, the pull sends nothing and leaves both the page and the
                // data unchanged.
                if (null != mRequestListener) {
                    // 开始请求数据
                    // 刷新的时候，将页码重置，并且清空原来的数据
                    mCurrentPage = PAGE_START;
                    // The request is sent before the old data is cleared. Data added synchronously
                    // inside requestListData would be wiped too. The adapter is told of the clearing
                    // at once, so the view never draws rows that are gone.
                    mRequestListener.requestListData(mCurrentPage, PAGE_SIZE);
                    if (null != mAdapter) {
                        List dataList = mAdapter.getDataList();
                        if (null != dataList && !dataList.isEmpty()) {
                            dataList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (null != mRequestListener) {
                    // 开始请求 > 页面加一
                    mCurrentPage++;
                    mRequestListener.requestListData(mCurrentPage, PAGE_SIZE);
                }
            }
        });

        // BOTH enables the pull from the top and the pull from the bottom, which the two callbacks
        // above handle.
        setMode(Mode.BOTH);
    }

    public void setOnRequestListener(RefreshListView.OnRequestListener requestListener) {
        this.mRequestListener = requestListener;
    }

    /**
     * Posts a call that puts the view into the refreshing state 500 ms from now.
     */
    public void loadWithRefresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }, 500);
    }

    /**
     * Redraws from the adapter's current data, then closes the header or footer; it shows no
     * message.
     */
    public void loadCompleteOnce() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }

        onRefreshComplete();
    }

    /**
     * Closes the gesture without notifying the adapter, then tells the user there is no more data.
     */
    public void loadComplete() {
        onRefreshComplete();

        showMessageWhenLoadCompleted();
    }

    private void showMessageWhenLoadCompleted() {
        // A null click listener hides the snackbar's action button; the message text is then
        // centred and drawn in white on the app colour.
        Snackbar snackbar = Snackbar.make(this, getContext().getString(R.string.no_more_data), Snackbar.LENGTH_SHORT).setAction("Action", null);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appColor2));
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        super.setAdapter(newAdapter);

        // Only a RefreshAdapter is kept for clearing and notifying; any other adapter leaves
        // mAdapter as it was, null or the previous one.
        if (newAdapter instanceof RefreshAdapter) {
            mAdapter = (RefreshAdapter) newAdapter;
        }
    }
}
