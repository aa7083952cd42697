/*
 * Base for text wheel adapters. Subclasses supply getItemText and the item count. getItem makes a
 * row view, fills its text view with that text, and returns null for any index outside the items.
 * getEmptyItem gives the same kind of row with no text set.
 */
package com.galvovan.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本滚轮适配器: each item is a row, inflated from the given layout or a plain centred text view,
 * whose text view shows {@link #getItemText(int)}.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    /**
     * 获取项目文本
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Returning null here is the signal WheelView uses to put an empty row at the ends of the
        // list.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : newItemView(parent);
        // With no text id, the row view itself has to be the TextView, or this cast fails.
        TextView text = itemTextResourceId == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
        text.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : newItemView(parent);
    }

    private View newItemView(ViewGroup parent) {
        if (itemResourceId != 0) {
            // attachToRoot is false, so the parent's layout params are applied but the view is not
            // added. The caller adds it itself.
            return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are only kept in this list. Nothing in this class calls them.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
