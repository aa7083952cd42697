/*
 * Edits an existing question identified by a string id from the intent. In init the activity
 * registers itself as the video view's upload callback and requests the question's details; the
 * response fills the fee, description and video thumbnail. The Submit action checks that fee and
 * description are not empty, then sends them with the video view's current upload URL and
 * thumbnail under action_modify_question, and a successful reply closes the screen. A video
 * returned from another activity is uploaded through the video view, which shows and hides the
 * progress bar through the upload callbacks.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.widget.AchieveVideoView;
import com.elrinex.app.zlsdk.widget.OnUploadCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 修改提问
 */

public class ModifyQuestionActivity extends AsyncActivity implements OnUploadCallback {

    /**
     * Intent key for the question id; it must be present and non-empty, and it is sent to the
     * server as teachId.
     */
    public static final String INTENT_PARAM_LABEL_ID  = "id";

    /**
     * 20 * 1024 = 20480, measured in kilobytes as the inline note says.
     */
    private static final int MAX_VIDEO_SIZE =  20 * 1024; // k

    @Autowired(id = R.id.fee_et)
    private EditText mFeeView;

    @Autowired(id = R.id.question_et)
    private EditText mQuestionView;

    @Autowired(id = R.id.video_avv)
    private AchieveVideoView mVideoView;

    /**
     * Set once in populateIntentValue and reused by both the detail request and the modify
     * request.
     */
    private String mParamId;
    private String mUploadUrl;
    private Uri mUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede init, where requestDetail sends mParamId; an empty or missing id throws
        // IllegalArgumentException during onCreate.
        populateIntentValue();
        setupActionBar();
        setContentView(R.layout.activity_modify_question);
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mParamId = intent.getStringExtra(INTENT_PARAM_LABEL_ID);
            if (TextUtils.isEmpty(mParamId)) {
                throw new IllegalArgumentException("The parameter id can not be null or empty.");
            }
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.edit_question));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // addSubMenu creates an item with the id action_submit; findItem then fetches that item so
        // it can be shown directly in the action bar.
        menu.addSubMenu(Menu.NONE, R.id.action_submit, 0, R.string.submit);
        // 设置submenu显示的方式
        MenuItem item = menu.findItem(R.id.action_submit);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning true makes the menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_submit:
                // The modify request is sent only when checkBeforeRequest passes; otherwise its
                // error message has already been printed.
                if (checkBeforeRequest()) {
                    requestModifyQuestion();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();

        // Registering here lets onPreUpload and onPostUpload show and hide the progress bar during
        // a video upload.
        mVideoView.setOnUploadCallback(this);

        // The existing question is loaded as soon as the views are ready, so the form starts
        // filled.
        requestDetail();
    }

    private boolean checkBeforeRequest() {
        boolean result = false;
        // Fee is checked before description, so when both are empty only the fee error is shown.
        if (TextUtils.isEmpty(mFeeView.getText())) {
            printErrorInfo(getString(R.string.error_input_question_fee));
        } else if (TextUtils.isEmpty(mQuestionView.getText())) {
            printErrorInfo(getString(R.string.error_input_question_description));
        } else {
            result = true;
        }
        return result;
    }

    private void requestDetail() {
        Map<String, String> param = new HashMap<>();
        param.put("teachId", mParamId);
        request(R.string.action_get_question_info, getHttpParamWrapper(param));
    }

    private void requestModifyQuestion() {
        Map<String, String> param = new HashMap<>();
        param.put("teachId", mParamId);
        // Sends whatever upload URL and thumbnail the video view currently holds, whether or not a
        // new video was chosen.
        param.put("video", mVideoView.getUploadUrl());
        // The fee is sent as the raw text typed, without numeric parsing or range checks here.
        param.put("fee", mFeeView.getText().toString());
        param.put("content", mQuestionView.getText().toString());
        param.put("videoThumb", mVideoView.getThumb());
        request(R.string.action_modify_question, getHttpParamWrapper(param));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            // This branch parses a created question from the teaching object and opens
            // QuestionActivity with its id as the id extra.
            case R.string.action_ask_for_teaching:
                postCreateQuestion(response);
                break;
            case R.string.action_get_question_info:
                postGetDetail(response);
                break;
            case R.string.action_modify_question:
                postModifyQuestion(response);
                break;
        }
    }

    private void postCreateQuestion(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when teaching is missing, and the exception
        // propagates out of onPostRequestSuccess.
        JSONObject json = response.getJSONObject("teaching");
        Question question = Question.fromJson(json);
        Intent intent = new Intent(this, QuestionActivity.class);
        intent.putExtra("id", question.getId());
        startActivity(intent);
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        JSONObject dataJson = response.getJSONObject("teaching");
        Question domain = Question.fromJson(dataJson);
        processDataWithObj(domain);
    }

    private void postModifyQuestion(JSONObject response) {
        // Closes the screen without setting a result.
        finish();
    }

    private void processDataWithObj(Question obj) {
        if (obj == null) {
            // A null question from Question.fromJson ends the fill with a ParseException carrying
            // error_parse_data.
            throw new ParseException(getString(R.string.error_parse_data));
        }
        // The thumbnail is shown only when its URI text is non-empty; otherwise the video view
        // keeps its current image.
        if (!TextUtils.isEmpty(obj.getVideoThumb())) {
            mVideoView.setImageUri(Uri.parse(obj.getVideoThumb()));
        }
        // Concatenating with "" turns the price into its text form for the EditText.
        mFeeView.setText(obj.getPrice() + "");
        mQuestionView.setText(obj.getQuestionDescription());
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returned result is handled the same way, whatever its request or result code; any
        // non-null data has its uri extra uploaded.
        if (data != null) {
            Uri uri = data.getParcelableExtra("uri");
            mVideoView.upload(uri);
            // The chosen URI is kept after the upload starts.
            mUri = uri;
        }
    }

    @Override
    public void onPreUpload() {
        // Called by the video view when an upload begins.
        showProgressBar();
    }

    @Override
    public void onPostUpload() {
        hideProgressBar();
    }
}
