/*
 * Binds each EnrollInfo to a listitem_enroll row showing the avatar, user name, mobile number and
 * one summary line whose template depends on the action type. A row is inflated only when no
 * recycled view is passed. Its children are then fetched by id through ViewHolder.get on every
 * call.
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
import com.elrinex.app.taiji.entity.EnrollInfo;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.ViewHolder;

import java.util.List;

public class EnrollAdapter extends RefreshAdapter<EnrollInfo> {

    public EnrollAdapter(Context context, List<EnrollInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_enroll, null);
        }

        EnrollInfo item = mDataList.get(position);

        ImageView avatarView = ViewHolder.get(convertView, R.id.avatar_iv);
        TextView nameView = ViewHolder.get(convertView, R.id.name_tv);
        TextView mobileView = ViewHolder.get(convertView, R.id.mobile_tv);
        TextView line1View = ViewHolder.get(convertView, R.id.line1_tv);

        // The avatar is set only when the value passes isRealUrl; otherwise it is cleared.
        if (StringUtil.isRealUrl(item.getAvatar())){
            avatarView.setImageURI(Uri.parse(item.getAvatar()));
        }else{
            avatarView.setImageURI(null);
        }
        nameView.setText(item.getUserName());
        mobileView.setText(item.getMobile());

        // The "exp" type fills order_temp_02 with the formatted expiry time and eoPrice. The
        // "order" type fills order_temp_01 with the class count and price. In both, "?1" is
        // replaced before "?2". Any other type leaves line1 with the text it last held.
        if ("exp".equals(item.getActionType())) {
            line1View.setText(mContext.getString(R.string.order_temp_02).replace("?1", StringUtils.formatTime(item.getExpTime())).replace("?2", item.getEoPrice()));
        } else if ("order".equals(item.getActionType())) {
            line1View.setText(mContext.getString(R.string.order_temp_01).replace("?1", item.getClassCount() + "").replace("?2", item.getPrice()));
        }

        return convertView;
    }
}
