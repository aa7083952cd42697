/*
 * Binds each applying Coach to a listitem_question_apply row showing avatar, name, genre, teaching
 * age, average remark and finished-teaching count. Child views are found once when a row is
 * inflated and kept in a ViewHolder stored as the row's tag, and later binds read them back from
 * the tag. Binding happens only when the position is inside the list and the coach is non-null.
 * Otherwise the row keeps what it showed before.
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

public class QuestionApplyAdapter extends RefreshAdapter<Coach> {

    public QuestionApplyAdapter(Context context, List<Coach> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row must have every holder field set before setTag, because recycled rows rely on
        // the tag being this holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_question_apply, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.genreView = (TextView) convertView.findViewById(R.id.genre_tv);
            holder.teachCountView = (TextView) convertView.findViewById(R.id.teach_age_tv);
            holder.evaluationView = (TextView) convertView.findViewById(R.id.evaluation_tv);
            holder.finishOrderView = (TextView) convertView.findViewById(R.id.finish_order_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mDataList != null && mDataList.size() > position) {
            Coach coach = mDataList.get(position);
            if (coach != null) {
                if (StringUtil.isRealUrl(coach.getAvatar())) {
                    holder.avatarView.setImageURI(Uri.parse(coach.getAvatar()));
                } else {
                    // An avatar that is not a real URL clears the image, so a recycled row does not
                    // keep the previous coach's, and is logged.
                    holder.avatarView.setImageURI(null);
                    Log.w(TAG, "Illegal avatar path." + coach.getAvatar());
                }
                holder.nameView.setText(coach.getName());
                holder.genreView.setText(coach.getGenre());
                // Each of the three numeric fields is shown as its value followed by a unit
                // string. For example, a teaching age of 5 gives "5" followed by the unit_year
                // text.
                holder.teachCountView.setText(coach.getTeachAge() + mContext.getString(R.string.unit_year));
                holder.evaluationView.setText(coach.getAverageRemark() + mContext.getString(R.string.unit_xing));
                holder.finishOrderView.setText(coach.getFinishedTeaching() + mContext.getString(R.string.unit_bi));
            }
        }

        return convertView;
    }

    /**
     * Holds the six child views of one row.
     */
    private class ViewHolder {
        ImageView avatarView;

        TextView nameView;

        TextView genreView;

        TextView teachCountView;

        TextView evaluationView;

        TextView finishOrderView;
    }

}
