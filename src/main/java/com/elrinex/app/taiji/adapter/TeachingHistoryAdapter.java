/*
 * Fills the rows of a question's message history: sender avatar and name, date, and either text or
 * a tappable audio area. The login name and question status fixed at construction decide whether a
 * row belongs to the current user and may be deleted; such a row shows the "me" string as its
 * name. Taps on delete and audio are passed to callbacks registered through the two setters. Rows
 * are reused through a ViewHolder kept in the view tag.
 */
package com.elrinex.app.taiji.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Message;
import com.elrinex.app.taiji.entity.User;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TeachingHistoryAdapter extends RefreshAdapter<Message> {
    /**
     * Compared with each sender's login name, so it must be non-null, because equals is called on
     * it.
     */
    private String mCurrentUserName;
    /**
     * Only a value equal to Teaching (1) lets the user's own messages show the delete control.
     */
    private int mQuestionStatus;
    /**
     * Both callbacks are optional; while one is null, the matching tap does nothing.
     */
    private OnDeleteCallBack mDeleteCallback;
    private OnPlayAudioCallBack mPlayCallback;

    final class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
        View deleteView;
        View audioView;
    }

    public TeachingHistoryAdapter(Context context, List<Message> dataList, String currentUserName, int questionStatus) {
        super(context, dataList);
        mCurrentUserName = currentUserName;
        mQuestionStatus = questionStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teaching_message, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.content_tv);
            holder.deleteView = convertView.findViewById(R.id.delete_tv);
            holder.audioView = convertView.findViewById(R.id.audio_ly);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mDataList != null && mDataList.size() > position) {
            final Message item = mDataList.get(position);
            if (item != null) {
                User user = item.getUser();
                // With no user, the avatar, the name and the delete visibility are left as the
                // recycled row last set them.
                if (user != null) {
                    // Picasso fetches the sender's avatar asynchronously and scales it to 50 by 50
                    // pixels.
                    Picasso.with(mContext).load(item.getUser().getAvatar()).resize(50, 50).into(holder.avatarView);
                    holder.nameView.setText(item.getUser().getName());
                    // Both conditions must hold: an own message on a Teaching question gets a
                    // visible delete control and shows the "me" string instead of the sender's
                    // name. Every other case hides the delete control.
                    if (mCurrentUserName.equals(user.getLoginName()) && mQuestionStatus == QuestionStatus.Teaching.getValue()) {
                        holder.deleteView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(mContext.getString(R.string.me));
                    } else {
                        holder.deleteView.setVisibility(View.GONE);
                    }
                }
                holder.dateView.setText(item.getDate());
                holder.contentView.setText(item.getContent());
                // A non-empty audio URL replaces the text with the audio area; a null or empty one
                // shows the text instead.
                if (!TextUtils.isEmpty(item.getAudio())) {
                    holder.audioView.setVisibility(View.VISIBLE);
                    holder.contentView.setVisibility(View.GONE);
                    // The listener is replaced on each bind and captures this row's item, so a tap
                    // plays the audio of the message shown now.
                    holder.audioView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The callback is read at tap time, so one set after binding still
                            // applies.
                            if (mPlayCallback != null) {
                                mPlayCallback.onPlayAudio(view, item.getAudio());
                            }
                        }
                    });
                } else {
                    holder.audioView.setVisibility(View.GONE);
                    holder.contentView.setVisibility(View.VISIBLE);
                }
                // This listener is attached to every row, but only rows with a visible delete
                // control can be tapped.
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mDeleteCallback != null) {
                            mDeleteCallback.onDeleteMessage(item);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    public void setOnDeleteCallBack(OnDeleteCallBack callback) {
        mDeleteCallback = callback;
    }

    public interface OnDeleteCallBack {
        void onDeleteMessage(Message message);
    }

    public void setOnPlayAudioCallBack(OnPlayAudioCallBack callback) {
        mPlayCallback = callback;
    }

    public interface OnPlayAudioCallBack {
        void onPlayAudio(View view, String audioUrl);
    }
}
