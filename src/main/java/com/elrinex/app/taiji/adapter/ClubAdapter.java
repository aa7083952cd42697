/*
 * Binds a list of Club entries to list rows for the refresh list base. getView inflates a row
 * layout only when no recycled view is given, and keeps its child views in a ViewHolder stored as
 * the view's tag. It then fills the image, genre, name and district from the club at that
 * position, and shows the auth badge only for clubs whose isAuth is true.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Club;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.List;

public class ClubAdapter extends RefreshAdapter<Club> {

    public ClubAdapter(Context context, List<Club> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_club, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_iv);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.genreView = (TextView) convertView.findViewById(R.id.genre_tv);
            viewHolder.districtView = (TextView) convertView.findViewById(R.id.district_tv);
            viewHolder.telView = (TextView) convertView.findViewById(R.id.tel_tv);
            viewHolder.authView = (ImageView) convertView.findViewById(R.id.is_auth_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null list, a position past the end of the list or a null club leaves the row as
        // inflated or recycled and returns it unchanged.
        if (mDataList != null && mDataList.size() > position) {
            Club club = mDataList.get(position);
            if (club != null) {
                // Only a string that isRealUrl accepts is parsed. Anything else clears the image
                // and is logged, so a reused row does not keep the previous club's picture.
                if (StringUtil.isRealUrl(club.getImage())) {
                    viewHolder.imageView.setImageURI(Uri.parse(club.getImage()));
                } else {
                    viewHolder.imageView.setImageURI(null);
                    Log.w(TAG, "Illegal avatar path." + club.getImage());
                }
                viewHolder.genreView.setText(club.getGenre());
                viewHolder.titleView.setText(club.getName());
                viewHolder.districtView.setText(club.getDistrict());

                // Both branches set visibility, because a recycled row may still carry the badge
                // state of an earlier club.
                if (club.isAuth()) {
                    viewHolder.authView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.authView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }


    final class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView genreView;
        TextView districtView;
        TextView telView;
        ImageView authView;
    }
}
