/*
 * Fills list rows for coaches with avatar, name, district, genre, age and language. Rows are
 * recycled: a new layout is inflated and its child views looked up once, held in a ViewHolder
 * attached as the tag, and later calls only rebind the data from the coach at the given position.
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
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;

import java.util.List;

public class CoachAdapter extends RefreshAdapter<Coach> {

    public CoachAdapter(Context context, List<Coach> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_coach, null);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.image_iv);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.name_tv);
            viewHolder.districtView = (TextView)convertView.findViewById(R.id.district_tv);
            viewHolder.genreView = (TextView)convertView.findViewById(R.id.genre_tv);
            viewHolder.ageView = (TextView)convertView.findViewById(R.id.age_tv);
            viewHolder.langView = (TextView)convertView.findViewById(R.id.lang_tv);
            viewHolder.authView = (ImageView) convertView.findViewById(R.id.is_auth_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null list, an out-of-range position or a null coach returns the row without rebinding
        // it.
        if (mDataList != null && mDataList.size() > position) {
            Coach coach = mDataList.get(position);
            if (coach != null) {
                viewHolder.imageView.setImageURI(Uri.parse(coach.getAvatar()));
                viewHolder.nameView.setText(coach.getName());
                viewHolder.districtView.setText(coach.getDistrict());
                viewHolder.genreView.setText(coach.getGenre());
                // Appending an empty string hands setText a CharSequence, so the age appears as
                // text; an int passed alone would be read as a string resource ID.
                viewHolder.ageView.setText(coach.getAge()+"");
                viewHolder.langView.setText(coach.getLang());
                // Visibility is set in both branches, so a reused row drops or regains the badge
                // to match this coach.
                if (coach.isAuth()) {
                    viewHolder.authView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.authView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        ImageView imageView;
        TextView nameView;
        TextView districtView;
        TextView genreView;
        TextView ageView;
        TextView langView;
        ImageView authView;
    }
}
