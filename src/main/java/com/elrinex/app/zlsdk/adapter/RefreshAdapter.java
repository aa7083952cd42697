/*
 * List adapter over a caller-owned list: count, items and ids come straight from that list, held
 * by reference, so the caller changes the list and then notifies the adapter. The default getView
 * shows each item's String.valueOf in a plain TextView.
 */
package com.elrinex.app.zlsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter over the list that a paged list view fills page by page; subclasses draw the rows.
 */
public class RefreshAdapter<T> extends BaseAdapter {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected List<T> mDataList;

    public RefreshAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        // No null or bounds check, so only call it for positions below getCount.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only if it is a TextView; a null item shows as "null".
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
