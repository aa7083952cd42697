/*
 * Lists the teaching records of one teaching session in a paging RefreshListView and lets the user
 * delete records and play their audio. newInstance stores the session id and a question status as
 * arguments. onCreate reads them back, and init passes the status and the login name to a
 * TeachingHistoryAdapter bound to mDataList. The list asks for pages through requestListData, the
 * user detail is fetched once, and every response is routed by its action resource id in
 * onPostRequestSuccess. A containing fragment calls appendMessage after posting a record, and
 * mMediaPlayer holds the current player until the next play or onDestroy.
 */
package com.elrinex.app.taiji.activity;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.TeachingHistoryAdapter;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Message;
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.taiji.entity.User;
import com.elrinex.app.taiji.widget.InputMessageView;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.widget.ProgressLayout;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link AsyncFragment} subclass.
 * Use the {@link QuestionTeachMessageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionTeachMessageFragment extends AsyncFragment
        implements RefreshListView.OnRequestListener, TeachingHistoryAdapter.OnDeleteCallBack,
        TeachingHistoryAdapter.OnPlayAudioCallBack {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "id";
    private static final String ARG_PARAM2 = "questionStatus";
    protected ProgressLayout mProgressLayout;
    protected RefreshListView mRefreshListView;
    protected TeachingHistoryAdapter mAdapter;
    protected View mNoDataView;
    protected View mNoDataImageView;
    /**
     * Shared with the adapter, which is built over this same list: loaded pages are appended to it
     * and deleted records are removed from it.
     */
    protected List<Message> mDataList = new ArrayList<>();

    /**
     * Session id from the arguments, sent as teachId with every page request.
     */
    private String mParamId;
    /**
     * Filled from the user-detail response as a Student or a Coach; it stays null when the
     * logged-in user type matches neither.
     */
    private User mCurrentUser;
    /**
     * Message confirmed for deletion; it is removed from mDataList when the delete request
     * succeeds.
     */
    private Message mCurrentDeleteMessage;
    private MediaPlayer mMediaPlayer;
    /**
     * List row whose audio icon belongs to the current player.
     */
    private View mPlayingView;
    /**
     * Question status from the arguments, 0 when no arguments were set; it is only passed on to
     * the adapter.
     */
    private int mQuestionStatus;

    public QuestionTeachMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param questionId Parameter 1.
     * @param questionStatus Parameter 2.
     * @return A new instance of fragment QuestionTeachMessageFragment.
     */
    public static QuestionTeachMessageFragment newInstance(String questionId, int questionStatus) {
        Log.i("QuestionTeachMes", questionId);
        QuestionTeachMessageFragment fragment = new QuestionTeachMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, questionId);
        args.putInt(ARG_PARAM2, questionStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mParamId stays null and mQuestionStatus stays 0.
        if (getArguments() != null) {
            mParamId = getArguments().getString(ARG_PARAM1);
            mQuestionStatus = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_teach_message, container, false);
    }

    /**
     * Both adapter callbacks land on this fragment. The first page load and the user-detail
     * request both start at the end of init, and each answers on its own through
     * onPostRequestSuccess.
     */
    @Override
    protected void init() {
        super.init();
        mProgressLayout = (ProgressLayout)getView().findViewById(R.id.progress_layout);
        mRefreshListView = (RefreshListView)getView().findViewById(R.id.refresh_view_srl);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        mAdapter = new TeachingHistoryAdapter(getActivity(), mDataList, getLoginName(), mQuestionStatus);
        mAdapter.setOnDeleteCallBack(this);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mAdapter.setOnPlayAudioCallBack(this);

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // A tap hides the no-data panel and reloads the list from the start.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }

        mRefreshListView.loadWithRefresh();

        requestDetail();
    }

    private void requestDetail() {
        // Sends no parameters of its own; the reply is handled by postRequestDetail.
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    /**
     * Called by RefreshListView with the page it wants. Page and size are sent as decimal strings
     * under keys taken from string resources; for example, page 2 and size 20 become "2" and "20".
     */
    @Override
    public void requestListData(int page, int size) {
        Map<String, String> params = new HashMap<>();
        params.put("teachId", mParamId);
        params.put(getString(R.string.request_page), page + "");
        params.put(getString(R.string.request_size), size + "");
        request(R.string.action_get_teaching_record, getHttpParamWrapper(params));
    }

    private void requestDeleteMessage(Message msg) {
        Map<String, String> params = new HashMap<>();
        // Identifies the record by its own id, not by the session id.
        params.put("teachingRecordId", msg.getId());
        request(R.string.action_delete_teaching_record, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    /**
     * Any failed action, including the user-detail and delete requests, ends the list's current
     * load through loadCompleteOnce.
     */
    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Action ids with no case here are ignored.
        switch (actionResourceId) {
            case R.string.action_get_teaching_record:
                postLoadData(response);
                break;
            case R.string.action_get_user:
                postRequestDetail(response);
                break;
            case R.string.action_delete_teaching_record:
                postDeleteMessage(response);
                break;
        }
    }

    private void postRequestDetail(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when the response has no user object. The type test
        // uses the logged-in user type, not a field of the response.
        JSONObject dataJson = response.getJSONObject("user");
        if (Identity.Student.getValue() == getUserType()) {
            mCurrentUser = Student.fromJson(dataJson);
        } else if (Identity.Coach.getValue() == getUserType()) {
            mCurrentUser = Coach.fromJson(dataJson);
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // optJSONArray gives null instead of throwing when the key is absent, while getInt on the
        // count key throws if that key is missing.
        JSONArray dataJsonArray = response.optJSONArray("teachingRecord");
        int totalCount = response.getInt(getString(R.string.response_count));
        // A positive total shows the list even when this page is empty, and an empty page then
        // calls loadComplete; for example, a total of 25 with a page of 0 records marks the end of
        // paging. A total of 0 hides the list and shows the no-data panel.
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Message domain = Message.fromJson(dataJson);
                    mDataList.add(domain);
                }
            } else {
                mRefreshListView.loadComplete();
            }
        } else {
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }

        // Runs on every path, so each page response ends the list's load once.
        mRefreshListView.loadCompleteOnce();

    }

    private void postDeleteMessage(JSONObject response) {
        // The response body is not read. remove() matches by Message.equals and changes nothing if
        // mCurrentDeleteMessage is null or already gone.
        mDataList.remove(mCurrentDeleteMessage);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * msgInfo is not inserted locally; the list is reloaded through loadWithRefresh so the new
     * record comes from the server.
     */
    public void appendMessage(InputMessageView.MessageInfo msgInfo) {
        mRefreshListView.loadWithRefresh();
    }

    public Class<Message> domainClass() {
        return Message.class;
    }

    private void createTestData() {
        for (int i =0; i < 10; i++) {
            Message m = new Message();
            m.setDate("2016-05-01");
            m.setContent("示例场馆简介：环境优雅，教学团队专业。");
            User u = new User();
            u.setAvatar("https://ss2.baidu.com/6ONYsjip0QIZ8tyhnq/it/u=1760417318,3470213385&fm=58");
            u.setName("张三");
            u.setLoginName("");
            m.setUser(u);
            mDataList.add(m);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first. Only the positive button sends the delete request and records
     * which message the later success removes; cancel just dismisses the dialog.
     */
    @Override
    public void onDeleteMessage(final Message msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_message))
                .setMessage(getString(R.string.are_you_sure_to_delete))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestDeleteMessage(msg);
                                mCurrentDeleteMessage = msg;
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    @Override
    public void onPlayAudio(final View view, String audio) {
        Log.i(TAG, "audio:" + audio);
        // Every call creates a new player and lets go of the one before, whose message shows its
        // still icon again; the latest is kept for release in onDestroy.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mPlayingView.findViewById(R.id.audio_iv).setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_attachment_audio));
        }
        mPlayingView = view;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {


            mMediaPlayer.setDataSource(audio);
            // prepareAsync returns at once, so playback starts only in onPrepared.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                    // The row icon is replaced by the voice animation drawable, which is read back
                    // as the background so that it can be cast and started.
                    View imageView = view.findViewById(R.id.audio_iv);
                    imageView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.chat_voice_send_anim));
                    AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
                    anim.start();
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Reads the background back as the AnimationDrawable set in onPrepared, stops
                    // it and restores the still icon.
                    View imageView = view.findViewById(R.id.audio_iv);
                    AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
                    anim.stop();
                    imageView.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_attachment_audio));
                }
            });

        } catch (IOException e) {
            // When setting the data source fails, the error is only printed; the new player stays
            // in mMediaPlayer and mPlayingView already points at this row.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is stopped and released, and nulling the field marks that no player is held.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


}
