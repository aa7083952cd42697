/*
 * Binds each Evaluation1 to a listitem_evaluation row showing the remark stars, the student's
 * avatar and name, and the remark content and time. Child views are kept in a ViewHolder tag when
 * a row is inflated. Binding needs a position inside the list and a non-null item.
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

public class StudentEvaluationAdapter extends RefreshAdapter<Evaluation1> {
    public StudentEvaluationAdapter(Context context, List<Evaluation1> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_evaluation, null);
            holder.starView = (StarView) convertView.findViewById(R.id.star_view);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mDataList != null && mDataList.size() > position) {
            Evaluation1 item = mDataList.get(position);
            if (item != null) {
                holder.starView.setStarNum(item.getRemarkStars());
                // With a null student, the avatar and name are left unchanged, so a recycled row
                // keeps the previous student's.
                User user = item.getStudent();

                if (user != null) {
                    // Any non-null avatar is parsed as a URI with no URL check, and a null avatar
                    // clears the image.
                    holder.avatarView.setImageURI(user.getAvatar() == null ? null : Uri.parse(user.getAvatar()));
                    holder.nameView.setText(user.getName());
                }

                holder.descriptionView.setText(item.getRemarkContent());
                // The time string is shown as given, with no formatting.
                holder.dateView.setText(item.getTime());
            }
        }
        return convertView;
    }

    final class ViewHolder {
        StarView starView;

        ImageView avatarView;

        TextView nameView;

        TextView descriptionView;

        TextView dateView;
    }
}
