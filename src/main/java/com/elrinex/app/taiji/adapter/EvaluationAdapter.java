/*
 * Binds each Evaluation in the inherited list to a listitem_evaluation_club row, showing the
 * target user's name and avatar, the formatted remark time, the star count, the content and a
 * remark-type label. A row is inflated only when no recycled view is passed, and its children are
 * fetched by id through ViewHolder.get on every call. Every field is rewritten on each bind, so a
 * reused row shows only the current item.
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
import com.elrinex.app.taiji.constants.RemarkType;
import com.elrinex.app.taiji.entity.Evaluation;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.taiji.widget.StarView;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.ViewHolder;

import java.util.List;

public class EvaluationAdapter extends RefreshAdapter<Evaluation> {
    public EvaluationAdapter(Context context, List<Evaluation> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("EvaluationAdapter",mDataList.toString());
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_evaluation_club, null);
        }
        Evaluation item = mDataList.get(position);
        ImageView avatarView = ViewHolder.get(convertView, R.id.avatar_iv);
        TextView nameView = ViewHolder.get(convertView, R.id.name_tv);
        TextView timeView = ViewHolder.get(convertView, R.id.time_tv);
        StarView starView = ViewHolder.get(convertView, R.id.star_view);
        TextView desView = ViewHolder.get(convertView, R.id.description_tv);
        TextView typeView = ViewHolder.get(convertView, R.id.type_tv);

        nameView.setText(item.getToUserName());
        // The raw remark time goes through StringUtils.formatTime, the star count goes to
        // StarView.setStarNum, and RemarkType.text maps the remark-type code to its label.
        timeView.setText(StringUtils.formatTime(item.getRemarkTime()));
        starView.setStarNum(item.getStars());
        desView.setText(item.getContent());
        typeView.setText(RemarkType.text(item.getRemarkType()));
        // The avatar URI is set only when the picture value passes isRealUrl, and is otherwise
        // cleared.
        if (StringUtil.isRealUrl(item.getToUserPic())){
            avatarView.setImageURI(Uri.parse(item.getToUserPic()));
        }else{
            avatarView.setImageURI(null);
        }

        return convertView;
    }

}
