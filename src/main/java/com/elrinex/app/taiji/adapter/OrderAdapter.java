/*
 * Binds each Order to a listitem_order_list row and passes taps on to the hosting context. The
 * constructor keeps the context as an OnAdapterButtonClickCallBack only when it implements that
 * interface. getView fills the avatar, name, price summary, order number and apply time, then
 * shows an operate button chosen by status. Every click is reported as onClick(view, position,
 * code), with code 1 for pay, 2 for evaluate and 3 for the avatar.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Order;
import com.elrinex.app.taiji.interfaces.OnAdapterButtonClickCallBack;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.ViewHolder;

import java.util.List;

public class OrderAdapter extends RefreshAdapter<Order> {

    /**
     * This is null when the context does not implement the callback, and then every click is
     * ignored.
     */
    OnAdapterButtonClickCallBack mCallback;

    public OrderAdapter(Context context, List<Order> dataList) {
        super(context, dataList);
        if (context instanceof OnAdapterButtonClickCallBack){
            mCallback = (OnAdapterButtonClickCallBack) context;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_order_list, null);
        }

        ImageView avatarView = ViewHolder.get(convertView, R.id.image_iv);
        TextView nameView = ViewHolder.get(convertView, R.id.name_tv);
        TextView line1View = ViewHolder.get(convertView, R.id.line1_tv);
        TextView line2View = ViewHolder.get(convertView, R.id.line2_tv);
        TextView line3View = ViewHolder.get(convertView, R.id.line3_tv);
        final TextView operateView = ViewHolder.get(convertView, R.id.operate_tv);

        Order item = mDataList.get(position);
        if (StringUtil.isRealUrl(item.getToUserPic())){
            avatarView.setImageURI(Uri.parse(item.getToUserPic()));
        }else{
            avatarView.setImageURI(null);
        }
        nameView.setText(item.getToUserName());
        // Action types 1 and 2 share order_temp_02 with the formatted expiry time, and type 3 uses
        // order_temp_01 with the class count. Both fill "?2" with the formatted price. Any other
        // type leaves line1 with the text it last held.
        if (item.getActionType() == 1 || item.getActionType() == 2) {
            line1View.setText(mContext.getString(R.string.order_temp_02).replace("?1", StringUtils.formatTime(item.getExpTime())).replace("?2", StringUtil.formatAmount(item.getPrice())));
        } else if (item.getActionType() == 3) {
            line1View.setText(mContext.getString(R.string.order_temp_01).replace("?1", item.getClassCount() + "").replace("?2", StringUtil.formatAmount(item.getPrice())));
        }

        line2View.setText(String.format(mContext.getString(R.string.order_no_with_colon_and_var), item.getOrderNo()));
        line3View.setText(StringUtils.formatTime(item.getApplyTime()));
        // Status 1 shows a selected pay button, status 2 shows an unselected evaluate button, and
        // any other status hides the button. Listeners are set again on every bind, so a recycled
        // row reports the current position.
        if (item.getStatus() == 1){
            operateView.setVisibility(View.VISIBLE);
            operateView.setSelected(true);
            operateView.setText(mContext.getString(R.string.pay_st));
            operateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null){
                        mCallback.onClick(v, position, 1);
                    }
                }
            });
        }else if (item.getStatus() == 2){
            operateView.setVisibility(View.VISIBLE);
            operateView.setSelected(false);
            operateView.setText(mContext.getString(R.string.evaluate_st));
            operateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null){
                        mCallback.onClick(v, position, 2);
                    }
                }
            });
        }else{
            operateView.setVisibility(View.GONE);
        }
        
        // Avatar taps are reported with code 3 whatever the order's status.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null){
                    mCallback.onClick(v, position, 3);
                }
            }
        });

        return convertView;
    }
}
