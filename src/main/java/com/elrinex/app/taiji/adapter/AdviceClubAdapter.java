/*
 * Fills each griditem_advice cell with a club's picture and name from RefreshAdapter's list, and
 * inflates a cell only when none is recycled.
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
import com.elrinex.app.taiji.entity.Club;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.ViewHolder;

import java.util.List;

/**
 * Grid cells of the recommended clubs on the home screen: picture and name.
 */
public class AdviceClubAdapter extends RefreshAdapter<Club> {

    public AdviceClubAdapter(Context context, List<Club> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_advice, parent, false);
        }

        ImageView imageView = ViewHolder.get(convertView, R.id.image_iv);
        TextView nameView = ViewHolder.get(convertView, R.id.name_tv);

        // position indexes mDataList directly, so it must lie within the list's size.
        Club item = mDataList.get(position);
        // Only a real URL is parsed. Otherwise null clears the picture, so a recycled cell does
        // not keep the previous club's image.
        imageView.setImageURI(StringUtil.isRealUrl(item.getImage()) ? Uri.parse(item.getImage()) : null);
        nameView.setText(item.getName());

        return convertView;
    }
}
