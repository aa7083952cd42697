/*
 * Turns Evaluation1 entries into review rows showing stars, the reviewer's avatar and name, the
 * remark text and the time. Rows are recycled through a ViewHolder set as the view's tag. Each
 * bind reads the evaluation at the position when it exists, and takes the person from getCoach().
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
import com.elrinex.app.taiji.entity.Evaluation1;
import com.elrinex.app.taiji.entity.User;
import com.elrinex.app.taiji.widget.StarView;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;

import java.util.List;

public class CoachEvaluationAdapter extends RefreshAdapter<Evaluation1> {

    public CoachEvaluationAdapter(Context context, List<Evaluation1> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_evaluation, null);
            viewHolder.starView = (StarView) convertView.findViewById(R.id.star_view);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null list, an out-of-range position or a null evaluation returns the row unchanged.
        if (mDataList != null && mDataList.size() > position) {
            Evaluation1 evaluation = mDataList.get(position);
            if (evaluation != null) {
                viewHolder.starView.setStarNum(evaluation.getRemarkStars());
                User u = evaluation.getCoach();
                // Avatar and name are written only when getCoach() returns someone. A null avatar
                // string clears the image instead of reaching Uri.parse, which throws on null.
                if (u != null) {
                    viewHolder.avatarView.setImageURI(u.getAvatar() == null ? null : Uri.parse(u.getAvatar()));
                    viewHolder.nameView.setText(u.getName());
                }
                // Remark content and time are set whenever the evaluation exists, whether or not
                // the coach check passed.
                viewHolder.descriptionView.setText(evaluation.getRemarkContent());
                viewHolder.dateView.setText(evaluation.getTime());
            }
        }
        return convertView;
    }


    /**
     * Cached child views of one review row, reused when the row is recycled.
     */
    final class ViewHolder {
        StarView starView;
        ImageView avatarView;
        TextView nameView;
        TextView descriptionView;
        TextView dateView;

    }
}
