/*
 * Shows a question that is being taught: the basic question card and its teaching-record list as
 * child fragments, plus, for a coach, an input bar for sending text or recorded audio. attachData
 * takes the Question from the host activity through OnReturnObjCallBack and keeps it in mQueryObj,
 * whose id goes into every new record. A send stores the input in mInputMessageInfo and either
 * posts the record directly or uploads the audio first, after which postUploadFile posts the
 * record with the uploaded url. When the add succeeds, postSendData makes the child list reload
 * and resets the input bar. From API 23, storage and recording permissions are requested, and the
 * result turns recording on or off.
 */
package com.elrinex.app.taiji.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.interfaces.OnReturnObjCallBack;
import com.elrinex.app.taiji.widget.InputMessageView;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.constants.MediaType;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTeachingFragment extends AsyncFragment {

    private static final String ARG_PARAM1 = "id";

    @Autowired(id = R.id.press_to_say_tv)
    private View mPressToSayView;
    @Autowired(id = R.id.input_msg_imv)
    private InputMessageView mMessageView;
    protected ProgressLayout mProgressLayout;
    protected View mNoDataView;
    protected View mNoDataImageView;

    /**
     * Set by attachData; requestSendMessage reads its id, so sending depends on attachData having
     * received the host's question.
     */
    private Question mQueryObj;
    /**
     * Input of the send in progress, kept across the upload so that postUploadFile and
     * postSendData can reuse it.
     */
    private InputMessageView.MessageInfo mInputMessageInfo;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 4097;

    public QuestionTeachingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment QuestionTeachingFragment.
     */
    public static QuestionTeachingFragment newInstance() {
        return new QuestionTeachingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_teaching, container, false);
    }

    /**
     * The input bar is shown and wired only for coaches; for other users, its visibility is left
     * as the layout sets it. attachData runs in init, before any send can be made from the bar.
     */
    @Override
    protected void init() {
        super.init();
        mProgressLayout = (ProgressLayout)getView().findViewById(R.id.progress_layout);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                }
            });
        }

        if (Identity.Coach.getValue() == getUserType()) {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setOnSendButtonClickListener(new InputMessageView.OnSendButtonClickListener() {
                @Override
                public void onSend(InputMessageView.MessageInfo info) {
                    hideKeyBoard();
                    Log.i(TAG, info.getContent() + "  " + info.getFile());
                    // A message needs text or an audio file. Both empty is rejected, for example
                    // content "" with a null file. Text alone is posted at once, and a file is
                    // uploaded first.
                    if (TextUtils.isEmpty(info.getContent()) && TextUtils.isEmpty(info.getFile())) {
                        printErrorInfo(getString(R.string.message_cant_empty));
                    } else {
                        // Stored before either branch so that the upload response can still find
                        // it.
                        mInputMessageInfo = info;
                        if (TextUtils.isEmpty(info.getFile())) {
                            requestSendMessage(info, null);
                        } else {
                            upload(info.getFile(), MediaType.Audio);
                        }
                    }
                }
            });
        }

        attachData();
        requestPermissionIfNeed();
    }

    /**
     * Runtime permissions apply only from API 23, and only the permissions not yet granted are
     * requested. When both are already granted, no request is made, onRequestPermissionsResult
     * does not run, and setRecordEnable is not called.
     */
    private void requestPermissionIfNeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermissionList = new ArrayList<>();

            int storagePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }

            if (!requestPermissionList.isEmpty()) {
                String[] permissionArr = new String[requestPermissionList.size()];
                requestPermissionList.toArray(permissionArr);
                requestPermissions(permissionArr, REQUEST_PERMISSION);
            }
        }
    }

    private void attachData() {
        if (getActivity() instanceof OnReturnObjCallBack) {
            OnReturnObjCallBack<Question> cb = ((OnReturnObjCallBack<Question>)getActivity());
            if (cb != null) {
                // The inline assignment keeps the question in mQueryObj for requestSendMessage.
                Fragment frm1 = QuestionBasicFragment.newInstance(mQueryObj = cb.returnObj());
                FragmentTransaction tc = getChildFragmentManager().beginTransaction();
                // The list child gets the question's id and the Teaching status; putting it in
                // message_ly is what lets postSendData find it by that container id.
                Fragment frm2 = QuestionTeachMessageFragment.newInstance(cb.returnObj().getId(),
                        QuestionStatus.Teaching.getValue());
                tc.replace(R.id.basic_ly, frm1)
                        .replace(R.id.message_ly, frm2)
                        .commit();
            }
        } else {
            Log.e(TAG, "the parent activity must implement OnReturnObjCallBack");
        }
    }

    private void requestSendMessage(InputMessageView.MessageInfo msg, String fileUrl) {
        // The audio key is added only when an upload url is given; content is sent even when
        // empty, as for an audio-only message.
        Map<String, String> params = new HashMap<>();
        params.put("teachId", mQueryObj.getId());
        params.put("content", msg.getContent());
        if (fileUrl != null) {
            params.put("audio", fileUrl);
        }
        request(R.string.action_add_teaching_record, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);

    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_add_teaching_record:
                postSendData(response);
                break;
            case R.string.action_upload_file:
                postUploadFile(response);
                break;
        }
    }

    private void postUploadFile(JSONObject response) throws JSONException {
        // Both url and thumb must be present, or getString throws. An empty url reports the upload
        // failure and sends nothing.
        String uploadUrl = response.getString("url");
        String thumbUrl = response.getString("thumb");
        if (TextUtils.isEmpty(uploadUrl)) {
            printErrorInfo(getString(R.string.fail_to_upload_file));
        } else {
            // Without a pending input, there is no message to attach the url to, so the upload
            // result is dropped.
            if (mInputMessageInfo != null) {
                requestSendMessage(mInputMessageInfo, uploadUrl);
            }
        }
    }

    private void postSendData(JSONObject response) throws JSONException {
        // The list child is looked up by its container id. If it is missing or no input is
        // pending, the method throws instead of reloading the list and resetting the input bar.
        QuestionTeachMessageFragment frm = (QuestionTeachMessageFragment)getChildFragmentManager().findFragmentById(R.id.message_ly);
        Log.i(TAG, frm + "  " + mInputMessageInfo);
        if (frm != null && mInputMessageInfo != null) {
            frm.appendMessage(mInputMessageInfo);
            mMessageView.reset();
        } else {
            throw new IllegalArgumentException("Illegal parameter.msg = " + mInputMessageInfo);
        }
    }

    private void processDataWithObj(Question obj) {
        // Rejects a null question with a ParseException built from the parse-error string;
        // otherwise it keeps the question in mQueryObj.
        if (obj == null) {
            throw new ParseException(getString(R.string.error_parse_data));
        }

        mQueryObj = obj;
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_PERMISSION results are handled; other request codes leave recording
        // unchanged.
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // The recording permission is requested last, so the last result is its own; a
                // denied storage (grantResults[0]) or an empty result array disables recording too.
                if (grantResults.length == 0
                        || grantResults[0] == PackageManager.PERMISSION_DENIED
                        || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_DENIED) {
                    mMessageView.setRecordEnable(false);
                } else {
                    mMessageView.setRecordEnable(true);
                }

                break;
        }
    }
}
