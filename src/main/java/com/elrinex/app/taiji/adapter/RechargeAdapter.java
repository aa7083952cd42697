/*
 * Binds each RechargeHistory to a listitem_recharge row showing a title, a date and a signed
 * amount. Child views are kept in a ViewHolder tag when the row is inflated. Binding is skipped
 * when the position is outside the list or the item is null.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.RechargeHistory;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.List;

public class RechargeAdapter extends RefreshAdapter<RechargeHistory> {

    public RechargeAdapter(Context context, List<RechargeHistory> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_recharge, null);
            holder.titleView = (TextView)convertView.findViewById(R.id.title_tv);
            holder.dateView = (TextView)convertView.findViewById(R.id.date_tv);
            holder.amountView = (TextView)convertView.findViewById(R.id.amount_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mDataList != null && mDataList.size() > position) {
            RechargeHistory item = mDataList.get(position);
            if (item != null) {
                holder.titleView.setText(item.getTitle());
                holder.dateView.setText(item.getDate());
                // The sign is chosen separately from the size. 50 shows "+" then formatAmount(50),
                // and -50 shows "-" then formatAmount(50). Zero is not positive, so it shows "-".
                holder.amountView.setText((item.getAmount() > 0 ? "+" : "-") + StringUtil.formatAmount(Math.abs(item.getAmount())));
            }
        }
        return convertView;
    }

    final class ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView amountView;
    }
}
