/*
 * Shows questions from the coach's side as list rows: a status label, the student's avatar, the
 * question text and a summary line whose content depends on the status code. Pending questions
 * list the coaches who applied, as an avatar strip built by fillCoachList plus a name or a count.
 * Teaching questions show how many messages they have, and finished ones are greyed out. getView
 * resets the text colour and background on every bind before the status branches, because only the
 * finished branch changes them and rows are recycled.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Message;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.List;

public class CoachAdviceAdapter extends RefreshAdapter<Question> {

    /**
     * Largest number of slots in the coach strip; when more coaches applied, the last slot holds a
     * count instead of an avatar.
     */
    private static final int MAX_AVATAR_COUNT = 5;

    public CoachAdviceAdapter(Context context, List<Question> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teach_coach_advice, null);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.status_tv);
            viewHolder.pointView = (ImageView) convertView.findViewById(R.id.point_iv);
            viewHolder.applycountView = (TextView) convertView.findViewById(R.id.apply_count_tv);
            viewHolder.coachLayout = (LinearLayout) convertView.findViewById(R.id.image_ly);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            viewHolder.questionView = (TextView) convertView.findViewById(R.id.question_tv);
            viewHolder.contentView = convertView.findViewById(R.id.content_ly);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null list, an out-of-range position or a null question leaves the row as it was given.
        if (mDataList != null && mDataList.size() > position) {
            Question question = mDataList.get(position);
            if (question != null) {
                // Identity.Coach asks the question for its status label as a coach sees it.
                viewHolder.statusView.setText(question.getStatus(Identity.Coach));
                // Defaults for every row: black question text and the white bordered background,
                // which the finished branch below overrides.
                viewHolder.questionView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                viewHolder.contentView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_gray_white));
                if (question.getStatusCode() == QuestionStatus.Pending.getValue()) {
                    viewHolder.coachLayout.setVisibility(View.VISIBLE);
                    viewHolder.applycountView.setVisibility(View.VISIBLE);
                    // Display coach avatar list and apply counts.
                    List<Coach> coachList = question.getApplyCoachList();
                    // A pending question with applicants shows the indicator. One applicant is
                    // named, as the name followed by the coach string, while two or more show the
                    // count followed by the apply-count string.
                    if (coachList != null && !coachList.isEmpty()) {
                        viewHolder.pointView.setVisibility(View.VISIBLE);
                        if (coachList.size() == 1) {
                            viewHolder.applycountView.setText(coachList.get(0).getName() + mContext.getString(R.string.coach));
                        } else {
                            viewHolder.applycountView.setText(coachList.size() + mContext.getString(R.string.what_coach_apply_count));
                        }
                        viewHolder.coachLayout.setVisibility(View.VISIBLE);
                        fillCoachList(coachList, viewHolder.coachLayout);
                    } else { // Show a visible textView indicating there is no coach apply for this question.
                        viewHolder.applycountView.setText(mContext.getString(R.string.no_coach_apply));
                        viewHolder.coachLayout.setVisibility(View.GONE);
                        viewHolder.pointView.setVisibility(View.GONE);
                    }
                } else if (question.getStatusCode() == QuestionStatus.Teaching.getValue()) {
                    // Teaching rows never show the coach strip; the indicator and summary appear
                    // only when the message list has entries, and then show how many there are.
                    viewHolder.coachLayout.setVisibility(View.GONE);
                    // Display student comments count.
                    List<Message> commentList = question.getMessageList();
                    if (commentList != null && !commentList.isEmpty()) {
                        viewHolder.pointView.setVisibility(View.VISIBLE);
                        viewHolder.applycountView.setVisibility(View.VISIBLE);
                        viewHolder.applycountView.setText(commentList.size() + mContext.getString(R.string.what_student_comment));
                    } else { // Show no point and count text view.
                        viewHolder.applycountView.setVisibility(View.GONE);
                        viewHolder.pointView.setVisibility(View.GONE);
                    }
                } else if (question.getStatusCode() == QuestionStatus.Finished.getValue()) {
                    // Finished rows hide the strip, indicator and summary and switch to gray text
                    // on the light border background. A status code that matches none of the three
                    // branches leaves these views as the recycled row had them.
                    viewHolder.coachLayout.setVisibility(View.GONE);
                    viewHolder.pointView.setVisibility(View.GONE);
                    viewHolder.applycountView.setVisibility(View.GONE);
                    viewHolder.questionView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                    viewHolder.contentView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_gray_light));
                }
                // The student avatar is set only when a student exists and its avatar is a real
                // URL; otherwise the image is cleared, so a recycled row does not keep another's.
                Student s = question.getStudent();
                if (s != null && StringUtil.isRealUrl(s.getAvatar())) {
                    viewHolder.avatarView.setImageURI(Uri.parse(s.getAvatar()));
                } else {
                    viewHolder.avatarView.setImageURI(null);
                }
                viewHolder.questionView.setText(question.getQuestionDescription());

            }
        }
        return convertView;
    }

    /**
     * Rebuilds the coach strip from scratch. removeAllViews comes first because the layout belongs
     * to a reused row and would otherwise keep the previous question's avatars. Each slot is a
     * square of small_image_size with a general_margin left margin.
     */
    private void fillCoachList(List<Coach> coachList, LinearLayout coachLayout) {
        coachLayout.removeAllViews();
        int avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.small_image_size);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.general_margin);
        for (int i = 0, N = coachList.size(); i < N; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            lp.leftMargin = margin;
            // For N = 7, indexes 0 to 3 get avatars, index 4 becomes "+3" and the loop ends. For N
            // <= 5 every coach is tried.
            if (N <= MAX_AVATAR_COUNT || i != MAX_AVATAR_COUNT - 1) {
                SimpleDraweeView avatarView = new SimpleDraweeView(mContext);
                String avatarUrl = coachList.get(i).getAvatar();
                // A coach whose avatar fails isRealUrl is skipped and no view is added, so the
                // strip may show fewer avatars than coaches counted.
                if (StringUtil.isRealUrl(avatarUrl)) {
                    avatarView.setImageURI(Uri.parse(avatarUrl));
                    coachLayout.addView(avatarView, lp);
                }
            } else {
                // create a count view to display the left uncalculated.
                BaseTextView extraCountView = new BaseTextView(mContext);
                extraCountView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightGray));
                extraCountView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                // The count covers this slot's own coach and every coach after it: for N = 6,
                // index 4 shows "+2" for the coaches at indexes 4 and 5.
                extraCountView.setText("+" + (N - MAX_AVATAR_COUNT + 1));
                extraCountView.setGravity(Gravity.CENTER);
                coachLayout.addView(extraCountView, lp);
                // Stops after the count view, so the strip never holds more than MAX_AVATAR_COUNT
                // slots.
                break;
            }
        }
    }


    /**
     * Child views of one row, found once at inflation and kept as its tag.
     */
    final class ViewHolder {
        /* 请求状态 */
        private TextView statusView;
        /* 指示图标 */
        private ImageView pointView;
        /* 申请教练或评论数量 */
        private TextView applycountView;
        /* 教练头像布局 */
        private LinearLayout coachLayout;
        /* 学生头像 */
        private ImageView avatarView;
        /* 疑问内容 */
        private TextView questionView;
        /* 内容区域 */
        private View contentView;
    }
}
