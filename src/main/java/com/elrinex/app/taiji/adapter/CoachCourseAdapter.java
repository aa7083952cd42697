/*
 * Lays out coach course rows with a picture, a name, a combined class-count and date line, a fixed
 * coach label, a price and an enrolment count. getView reuses a recycled row's ViewHolder when one
 * is given and otherwise inflates listitem_club_course_list. It then reads the course at the
 * position directly from mDataList and writes every view.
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
import com.elrinex.app.taiji.entity.CoachCourse;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.List;

public class CoachCourseAdapter extends RefreshAdapter<CoachCourse> {

    public CoachCourseAdapter(Context context, List<CoachCourse> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_club_course_list, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.club_image_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.count_time_tv);
            viewHolder.coachView = (TextView) convertView.findViewById(R.id.host_tv);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.course_amount_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CoachCourse coachCourse = mDataList.get(position);
        viewHolder.imageView.setImageURI(Uri.parse(coachCourse.getPic()));
        viewHolder.nameView.setText(coachCourse.getName());
        // The line is built in pieces, each ending with two spaces as a separator: first the class
        // count, then the time span.
        String countTimeStr = "";
        if (!TextUtils.isEmpty(coachCourse.getClassCount())) {
            // A count that StringUtils.isInteger accepts gets the how_many_class suffix, so "12"
            // becomes 12 followed by that string. Any other non-empty text is shown as it stands,
            // and an empty count adds nothing.
            if (StringUtils.isInteger(coachCourse.getClassCount())) {
                countTimeStr = coachCourse.getClassCount() + mContext.getString(R.string.how_many_class) + "  ";
            } else {
                countTimeStr = coachCourse.getClassCount() + "  ";
            }
        }
        // The time_no_determine text is shown only when both dates are empty.
        if (TextUtils.isEmpty(coachCourse.getStartDate()) && TextUtils.isEmpty(coachCourse.getEndDate())) {
            countTimeStr = countTimeStr + mContext.getString(R.string.time_no_determine) + "  ";
        } else {
            // When both dates have at least 10 characters, each is cut to its first 10 and joined
            // as "start - end". Otherwise only the start date is shown; a missing one counts as
            // empty.
            if (coachCourse.getStartDate() != null && coachCourse.getEndDate() != null && coachCourse.getStartDate().length() >= 10 && coachCourse.getEndDate().length() >= 10) {
                countTimeStr = countTimeStr + coachCourse.getStartDate().substring(0, 10) + " - " + coachCourse.getEndDate().substring(0, 10) + "  ";
            } else {
                countTimeStr = countTimeStr + (coachCourse.getStartDate() == null ? "" : coachCourse.getStartDate()) + "  ";
            }
        }
        viewHolder.timeView.setText(countTimeStr);
        // The coach view always gets only the labelled prefix; no coach name is appended here.
        viewHolder.coachView.setText(mContext.getString(R.string.coach_with_colon));

        // The price goes through StringUtil.formatAmount and is prefixed with the yuan sign.
        viewHolder.priceView.setText("￥" + StringUtil.formatAmount(coachCourse.getPrice()));
        // Every "?" in the enroll_course_amount string is replaced by the student count, since
        // String.replace substitutes all occurrences.
        viewHolder.amountView.setText(mContext.getString(R.string.enroll_course_amount).replace("?", coachCourse.getStudentCount() + ""));

        return convertView;
    }

    /**
     * Stored as the row's tag so that rebinding skips the view lookups.
     */
    final class ViewHolder {
        /**图标*/
        ImageView imageView;
        /**标题*/
        TextView nameView;
        /**次数,时间*/
        TextView timeView;
        /**教练*/
        TextView coachView;
        /**金额*/
        TextView priceView;
        /**报名数量*/
        TextView amountView;
    }
}
