/*
 * Fills each listitem_contact_product cell with a product's name and its price in RMB, and
 * inflates a cell only when none is recycled.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Product;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.ViewHolder;

import java.util.List;

/**
 * Grid cells of purchasable products: name and price.
 */
public class ContactProductAdapter extends RefreshAdapter<Product> {

    public ContactProductAdapter(Context context, List<Product> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_contact_product, parent, false);
        }

        TextView nameView = ViewHolder.get(convertView, R.id.name_tv);
        TextView priceView = ViewHolder.get(convertView, R.id.price_tv);

        // position indexes mDataList directly, so it must lie within the list's size.
        Product item = mDataList.get(position);
        nameView.setText(item.getName());
        // The number is formatted by StringUtil.formatAmount and followed by the unit_rmb string
        // with no space between them.
        priceView.setText(StringUtil.formatAmount(item.getPrice()) + mContext.getString(R.string.unit_rmb));

        return convertView;
    }
}
