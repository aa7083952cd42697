/*
 * Binds coaches to a fuller list row that adds teaching age, click count, average remark and fee
 * to the name, genre, district and auth badge. getView inflates listitem_coach2 only when no view
 * is offered for reuse, and stores the looked-up child views in a ViewHolder tag. When a coach
 * exists at that position, it rewrites all nine views from that coach, so values left in a
 * recycled row are replaced.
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
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.List;

public class CoachAdapter2 extends RefreshAdapter<Coach> {

    public CoachAdapter2(Context context, List<Coach> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_coach2, null);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.authView = (ImageView) convertView.findViewById(R.id.is_auth_iv);
            viewHolder.genreView = (TextView) convertView.findViewById(R.id.genre_tv);
            viewHolder.ageView = (TextView) convertView.findViewById(R.id.age_tv);
            viewHolder.clickCountView = (TextView) convertView.findViewById(R.id.click_count_tv);
            viewHolder.districtView = (TextView) convertView.findViewById(R.id.district_tv);
            viewHolder.evaluationView = (TextView) convertView.findViewById(R.id.evaluation_tv);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.fee_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Nothing is bound when the list is null, the position is past its end or the entry is
        // null; the row is returned as it came.
        if (mDataList != null && mDataList.size() > position){
            Coach coach = mDataList.get(position);
            if (coach != null){
                // Only values that isRealUrl accepts are loaded; any other avatar value clears the
                // image, so a recycled row does not keep the previous coach's avatar, and is logged.
                if (StringUtil.isRealUrl(coach.getAvatar())) {
                    viewHolder.avatarView.setImageURI(Uri.parse(coach.getAvatar()));
                }else{
                    viewHolder.avatarView.setImageURI(null);
                    Log.w(TAG, "Illegal avatar path." + coach.getAvatar());
                }
                viewHolder.nameView.setText(coach.getName());
                // The badge is shown for authorised coaches and otherwise removed from layout with
                // GONE. It is set either way because rows are reused.
                if (coach.isAuth()){
                    viewHolder.authView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.authView.setVisibility(View.GONE);
                }
                viewHolder.genreView.setText(coach.getGenre());
                // Teaching age and click count are concatenated with an empty string so setText
                // receives text, not a value it could treat as a resource ID.
                viewHolder.ageView.setText(coach.getTeachAge()+"");
                viewHolder.clickCountView.setText(coach.getClickCount()+"");
                viewHolder.districtView.setText(coach.getDistrict());
                // Average remark and fee are shown exactly as the coach entity's string getters
                // return them.
                viewHolder.evaluationView.setText(coach.getAverageRemark());
                viewHolder.priceView.setText(coach.getFeeStr());
            }
        }
        return convertView;
    }

    /**
     * Holds the nine child views found at inflation; it is kept as the row's tag and read back on
     * reuse.
     */
    private class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView authView;
        TextView genreView;
        TextView ageView;
        TextView clickCountView;
        TextView districtView;
        TextView evaluationView;
        TextView priceView;
    }
}
