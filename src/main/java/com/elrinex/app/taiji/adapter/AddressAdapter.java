/*
 * Lists addresses by name in the platform's one-line item layout; the context and data list come
 * from RefreshAdapter.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.entity.Address;

import java.util.List;

/**
 * Rows of addresses: the address name.
 */
public class AddressAdapter extends RefreshAdapter<Address> {

    public AddressAdapter(Context context, List<Address> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a new row is inflated from simple_list_item_1,
        // whose text1 view shows the name.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
        nameView.setText(mDataList.get(position).getName());
        return convertView;
    }
}
