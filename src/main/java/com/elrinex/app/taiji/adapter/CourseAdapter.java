/*
 * Binds each ClubCourse in the inherited mDataList to a row inflated from
 * listitem_club_course_list, showing picture, name, a schedule line, coaches, price and enrollment
 * count. getView inflates a row only when no recycled view is passed, keeps its six child views in
 * a ViewHolder stored as the row's tag, and then fills every field from the item at the given
 * position. The schedule line is built in two stages: an optional class-count prefix, then a date
 * part.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.ClubCourse;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.List;

public class CourseAdapter extends RefreshAdapter<ClubCourse> {

    public CourseAdapter(Context context, List<ClubCourse> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row has its children looked up once. A recycled row reuses the holder from its
        // tag, so every row made here must carry a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_club_course_list, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.club_image_iv);
            holder.nameView = (TextView)convertView.findViewById(R.id.name_tv);
            holder.timeView = (TextView)convertView.findViewById(R.id.count_time_tv);
            holder.coachView = (TextView)convertView.findViewById(R.id.host_tv);
            holder.priceView = (TextView)convertView.findViewById(R.id.price_tv);
            holder.amountView = (TextView)convertView.findViewById(R.id.course_amount_tv);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ClubCourse item = mDataList.get(position);
        holder.imageView.setImageURI(Uri.parse(item.getPic()));
        holder.nameView.setText(item.getName());
        // The class count comes first. An integer such as "12" is followed by the how_many_class
        // text, and any other non-empty value is shown as it is. Each part ends with two spaces as
        // a separator.
        String countTimeStr = "";
        if (!TextUtils.isEmpty(item.getClassCount())){
            if (StringUtils.isInteger(item.getClassCount())) {
                countTimeStr = item.getClassCount() + mContext.getString(R.string.how_many_class) + "  ";
            }else{
                countTimeStr = item.getClassCount() + "  ";
            }
        }
        // If both dates are empty, a "not determined" text is shown. If both are at least 10
        // characters, only the first 10 of each are kept, joined by " - ". Otherwise only the
        // start date is shown; a missing one counts as empty.
        if (TextUtils.isEmpty(item.getStartDate()) && TextUtils.isEmpty(item.getEndDate())){
            countTimeStr += mContext.getString(R.string.time_no_determine) + "  ";
        }else if(item.getStartDate() != null && item.getEndDate() != null && item.getStartDate().length() >= 10 && item.getEndDate().length() >= 10) {
            countTimeStr += item.getStartDate().substring(0, 10) + " - " + item.getEndDate().substring(0, 10) + "  ";
        }else{
            countTimeStr += (item.getStartDate() == null ? "" : item.getStartDate()) + "  ";
        }
        holder.timeView.setText(countTimeStr);
        // The coach label is followed by up to two names, each added with a leading space only
        // when non-empty, so with neither name only the label shows.
        String coachStr = mContext.getString(R.string.coach_with_colon);
        if (!TextUtils.isEmpty(item.getJl1Name())){
            coachStr += " " + item.getJl1Name();
        }
        if (!TextUtils.isEmpty(item.getJl2Name())){
            coachStr += " " + item.getJl2Name();
        }
        holder.coachView.setText(coachStr);
        // The price is passed through formatAmount and prefixed with the yuan sign.
        holder.priceView.setText("￥" + StringUtil.formatAmount(item.getPrice()));
        // String.replace swaps every "?" in the template for the student count.
        holder.amountView.setText(mContext.getString(R.string.enroll_course_amount).replace("?", item.getStudentCount() + ""));

        return convertView;
    }

    final class ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView timeView;
        TextView coachView;
        TextView priceView;
        TextView amountView;
    }
}
