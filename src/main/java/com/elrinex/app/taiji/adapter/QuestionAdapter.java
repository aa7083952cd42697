/*
 * Binds each Question to a listitem_teach_question row: price, applicant count, a strip of the
 * applying coaches' avatars, the student's avatar, the question text, and a background that marks
 * finished questions. getView keeps the row's child views in a ViewHolder tag and checks that the
 * position is within the list and the item is non-null before filling the fields. fillCoachList
 * rebuilds the avatar strip from scratch each time it runs. When either check fails, the row is
 * returned showing whatever it showed before.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.List;

public class QuestionAdapter extends RefreshAdapter<Question> {
    /**
     * This limits the strip's slots. Up to this many coaches all get avatars. With more, four
     * avatars and a "+N" count fill five slots.
     */
    private static final int MAX_AVATAR_COUNT = 5;

    public QuestionAdapter(Context context, List<Question> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teach_question, null);
            holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
            holder.pointView = (ImageView) convertView.findViewById(R.id.point_iv);
            holder.applycountView = (TextView) convertView.findViewById(R.id.apply_count_tv);
            holder.coachLayout = (LinearLayout) convertView.findViewById(R.id.image_ly);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.questionView = (TextView) convertView.findViewById(R.id.question_tv);
            holder.contentView = convertView.findViewById(R.id.content_ly);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mDataList != null && mDataList.size() > position) {
            Question item = mDataList.get(position);

            if (item != null) {
                // The cast to int drops the fraction, so a price of 12.9 shows as "12".
                holder.priceView.setText((int) item.getPrice() + "");
                // With zero applicants, the coach row and the point icon are hidden; otherwise they
                // show, the row holding the applicants' avatars.
                if (item.getApplyCoachCount() == 0){
                    holder.applycountView.setText(mContext.getString(R.string.no_coach_apply));
                    holder.coachLayout.setVisibility(View.GONE);
                    holder.pointView.setVisibility(View.GONE);
                }else{
                    holder.applycountView.setText(item.getApplyCoachCount() + mContext.getString(R.string.what_coach_apply_count));
                    holder.coachLayout.setVisibility(View.VISIBLE);
                    holder.pointView.setVisibility(View.VISIBLE);
                    // This runs only when there are applicants, so a hidden strip keeps its old
                    // children until the row is next bound to a question with applicants.
                    fillCoachList(item.getApplyCoachList(), holder.coachLayout);
                }
                Student student = item.getStudent();
                // A missing student or an avatar that is not a URL clears the image, so a recycled
                // row does not keep the previous student's picture.
                if (student != null && StringUtil.isRealUrl(student.getAvatar())){
                    holder.avatarView.setImageURI(Uri.parse(student.getAvatar()));
                }else{
                    holder.avatarView.setImageURI(null);
                }
                holder.questionView.setText(item.getQuestionDescription());

                // Both border drawables are loaded on every bind. A status code equal to the value
                // of QuestionStatus.Finished picks the light border, and any other code picks the
                // white one.
                Drawable normalBorder = ContextCompat.getDrawable(mContext, R.drawable.border_gray_white);
                Drawable finishedBorder = ContextCompat.getDrawable(mContext, R.drawable.border_gray_light);
                holder.contentView.setBackground(item.getStatusCode() == QuestionStatus.Finished.getValue() ? finishedBorder : normalBorder);
            }
        }
        return convertView;
    }

    /**
     * Replaces the children of coachLayout with one fixed-size avatar per coach, each with the
     * general left margin. When there are more than MAX_AVATAR_COUNT coaches, the fifth slot
     * becomes a "+N" tile instead.
     */
    private void fillCoachList(List<Coach> coachList, LinearLayout coachLayout){
        // Clearing first is needed because the layout belongs to a recycled row and would
        // otherwise keep the previous question's avatars.
        coachLayout.removeAllViews();
        int avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.small_image_size);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.general_margin);
        for (int i = 0, N = coachList.size(); i < N; i++){
            // Each child gets its own square LayoutParams, sized small_image_size on both sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            lp.leftMargin = margin;
            // With N = 8, indices 0–3 get avatars, index 4 gets "+4", and the loop stops. With N =
            // 5, all five get avatars. A coach whose URL fails isRealUrl adds no view, so fewer
            // icons may appear.
            if (N > MAX_AVATAR_COUNT && i == 4){//最多显示4个头像，第五个位置显示+N表示更多
                BaseTextView extraCountView = new BaseTextView(mContext);
                extraCountView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightGray));
                extraCountView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                extraCountView.setText("+" + (N - 4));
                extraCountView.setGravity(Gravity.CENTER);
                coachLayout.addView(extraCountView, lp);
                break;
            }else{
                // Avatars are SimpleDraweeViews loaded from the given URI.
                SimpleDraweeView avatarView = new SimpleDraweeView(mContext);
                String avatarUrl = coachList.get(i).getAvatar();
                if (StringUtil.isRealUrl(avatarUrl)){
                    avatarView.setImageURI(Uri.parse(avatarUrl));
                    coachLayout.addView(avatarView, lp);
                }
            }
        }
    }

    /**
     * Holds the seven child views of one row, found once when the row is inflated.
     */
    final class ViewHolder {
        private TextView priceView;

        private ImageView pointView;

        private TextView applycountView;

        private LinearLayout coachLayout;

        private ImageView avatarView;

        private TextView questionView;

        private View contentView;
    }
}
