/*
 * Fills the rows of a question list seen from the student side: status label, how many coaches
 * applied, a strip of coach avatars, the student's avatar, the question text and a border that
 * marks finished questions. getView reuses rows through a ViewHolder kept in the view tag, and
 * binds only positions inside mDataList, which comes from RefreshAdapter along with mContext. When
 * coaches have applied, getView hands their list to fillCoachList, which rebuilds the avatar strip
 * from scratch on each bind.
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
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.List;

public class StudentQuestionAdapter extends RefreshAdapter<Question> {
    /**
     * fillCoachList never adds more than this many children to the strip, and the "+N" label
     * counts as one of them.
     */
    private final static int MAX_AVATAR_COUNT = 5; //显示最多的圆圈的数量
    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    final class ViewHolder {
        private TextView statusView;
        private ImageView pointView;
        private TextView applycountView;
        private LinearLayout coachLayout;
        private ImageView avatarView;
        private TextView questionView;
        private View contentView;
    }

    public StudentQuestionAdapter(Context context, List<Question> dataList) {
        super(context, dataList);
    }

    /**
     * Builds a row only when none is passed in, and otherwise takes the holder from the recycled
     * view's tag, so every row handed back here must have been created by this method.
     */
    public View getView(int position, View listItemView, ViewGroup parent) {
        ViewHolder holder = null;
        if (listItemView == null) {
            holder = new ViewHolder();
            listItemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teach_student_question, null);
            holder.statusView = (TextView) listItemView.findViewById(R.id.status_tv);
            holder.pointView = (ImageView) listItemView.findViewById(R.id.point_iv);
            holder.applycountView = (TextView) listItemView.findViewById(R.id.apply_count_tv);
            holder.coachLayout = (LinearLayout) listItemView.findViewById(R.id.image_ly);
            holder.avatarView = (ImageView) listItemView.findViewById(R.id.avatar_iv);
            holder.questionView = (TextView) listItemView.findViewById(R.id.question_tv);
            holder.contentView = listItemView.findViewById(R.id.content_ly);
            listItemView.setTag(holder);
        } else {
            holder = (ViewHolder) listItemView.getTag();
        }
        // A position past the end of the list, or a null list, returns the row untouched, so a
        // recycled row keeps whatever it showed before.
        if (mDataList != null && mDataList.size() > position) {
            Question item = mDataList.get(position);
            if (item != null) {
                holder.statusView.setText(item.getStatus(Identity.Student));
                // With no applying coaches, the coach strip and point marker are hidden; otherwise
                // they show, the strip holding the applying coaches' avatars.
                if (item.getApplyCoachCount() == 0) {
                    holder.applycountView.setText(mContext.getString(R.string.no_coach_apply));
                    holder.coachLayout.setVisibility(View.GONE);
                    holder.pointView.setVisibility(View.GONE);
                } else {
                    // The count goes in front of the resource text; for example, 3 coaches give
                    // "3" followed by what_coach_apply_count.
                    holder.applycountView.setText(item.getApplyCoachCount() + mContext.getString(R.string.what_coach_apply_count));
                    holder.coachLayout.setVisibility(View.VISIBLE);
                    holder.pointView.setVisibility(View.VISIBLE);
                    // The strip is rebuilt on every bind because a recycled row may still hold
                    // another question's coach views. The apply list must be non-null here, since
                    // fillCoachList reads its size.
                    fillCoachList(item.getApplyCoachList(), holder.coachLayout);
                }
                Student student = item.getStudent();
                // Only avatar URLs accepted by StringUtil.isRealUrl are loaded; others clear the
                // image.
                if (student != null && StringUtil.isRealUrl(student.getAvatar())) {
                    holder.avatarView.setImageURI(Uri.parse(student.getAvatar()));
                } else {
                    // Clearing matters on recycled rows, which would otherwise keep the previous
                    // student's avatar.
                    holder.avatarView.setImageURI(null);
                }
                holder.questionView.setText(item.getQuestionDescription());
            }
            //if item is complete, then set background gray.
            Drawable normalBorder = ContextCompat.getDrawable(mContext, R.drawable.border_gray_white);
            Drawable finishedBorder = ContextCompat.getDrawable(mContext, R.drawable.border_gray_light);
            // Status code Finished (2) selects the light border. Any other code, or a null item,
            // selects the normal border, which also undoes a finished look left on a recycled row.
            holder.contentView.setBackground(item != null && item.getStatusCode()==QuestionStatus.Finished.getValue() ? finishedBorder : normalBorder);
        }
        return listItemView;
    }

    /**
     * Empties the strip, then adds one square child of small_image_size per coach, in list order,
     * each with a general_margin gap on its left.
     */
    private void fillCoachList(List<Coach> coachList, LinearLayout coachLayout) {
        coachLayout.removeAllViews();
        int avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.small_image_size);
        int marginSize = mContext.getResources().getDimensionPixelSize(R.dimen.general_margin);
        int count = coachList.size();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            params.leftMargin = marginSize;
            // With more coaches than MAX_AVATAR_COUNT, the last slot becomes a "+N" label; e.g. 8
            // coaches give 4 avatar slots and "+4".
            if (count > MAX_AVATAR_COUNT && i == MAX_AVATAR_COUNT - 1) {
                //如果教练数量过多，则显示+NN, 表示还有NN个。
                BaseTextView moreView = new BaseTextView(mContext);
                moreView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightGray));
                moreView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                moreView.setText("+"+(count - MAX_AVATAR_COUNT + 1));
                moreView.setGravity(Gravity.CENTER);
                coachLayout.addView(moreView, params);
                break;
            }
            SimpleDraweeView imageview = new SimpleDraweeView(mContext);
            String avatar = coachList.get(i).getAvatar();
            // A coach with an unusable avatar URL adds nothing but still uses up its index, so the
            // strip can show fewer avatars than coaches before the "+N" slot. For example, 8
            // coaches with one bad URL among the first 4 show 3 avatars and "+4".
            if (!StringUtil.isRealUrl(avatar)) {
                continue;
            }
            imageview.setImageURI(Uri.parse(avatar));
            coachLayout.addView(imageview, params);
        }
    }
}
