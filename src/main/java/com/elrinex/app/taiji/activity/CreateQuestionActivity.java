/*
 * Posts a question with an attached video in two network steps. The video path arrives in the
 * launching Intent. init shows the video's first frame as a thumbnail, and tapping the thumbnail
 * plays the video. Submitting from the menu checks the form and the file size, then uploads the
 * file. The upload reply, handled as action_upload_file, supplies the video and thumbnail URLs,
 * which requestCreateQuestion sends as action_ask_for_teaching. That reply opens QuestionActivity
 * for the new question and closes this screen.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.constants.MediaType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateQuestionActivity extends AsyncActivity {

    /**
     * The size check compares this value against the file length in KB, so the limit is 512000 KB.
     * For example, a 600 MB file is 614400 KB, which exceeds the limit and is rejected.
     */
    private static final int MAX_VIDEO_SIZE = 500 * 1024;

    @Autowired(id = R.id.question_et)
    private EditText mQuestionView;
    @Autowired(id = R.id.fee_et)
    private EditText mFeeView;
    @Autowired(id = R.id.simple_drawee_view)
    private ImageView mImageView;

    private String mUploadUrl;
    private String mFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mFilePath is read first, so the thumbnail code in init has the path.
        populateIntentValue();

        setupActionBar();
        setContentView(R.layout.activity_create_question);
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mFilePath = intent.getStringExtra("path");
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
            titleView.setText(getString(R.string.create_question));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // addSubMenu creates the item under action_submit, and findItem fetches it back so it can
        // be pinned to the action bar.
        menu.addSubMenu(Menu.NONE, R.id.action_submit, Menu.NONE, R.string.submit);
        menu.findItem(R.id.action_submit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both cases still fall through to super.onOptionsItemSelected after their own
            // handling.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_submit:
                if (checkBeforeRequest()) {
                    // 计算文件大小
                    File file = new File(mFilePath);
                    // Integer division truncates the byte length to whole KB, so a file 1023 bytes
                    // over a KB boundary counts as the lower value.
                    if (Integer.parseInt(String.valueOf(file.length() / 1024)) > MAX_VIDEO_SIZE) {
                        printErrorInfo(getString(R.string.video_file_exceed));
                    } else {
                        // The upload's reply is handled in onPostRequestSuccess under
                        // action_upload_file, which continues the flow.
                        upload(mFilePath, MediaType.Video);
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestCreateQuestion(String url, String thumbUrl) {
        // The uploaded video URL, the fee and question text as typed, and the thumbnail URL make
        // up the request.
        Map<String, String> param = new HashMap<>();
        param.put("video", url);
        param.put("fee", mFeeView.getText().toString());
        param.put("video", url);
        param.put("content", mQuestionView.getText().toString());
        param.put("videoThumb", thumbUrl);

        request(R.string.action_ask_for_teaching, getHttpParamWrapper(param));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_ask_for_teaching:
                postCreateQuestion(response);
                break;
            case R.string.action_upload_file:
                // getString throws JSONException when a key is absent, and that exception
                // propagates out of this method. mUploadUrl is stored even when the check below
                // rejects the URL.
                String url = response.getString("url");
                String thumbUrl = response.getString("thumb");
                mUploadUrl = url;

                // Both URLs must be non-empty; otherwise an error is shown and no question is
                // created.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(thumbUrl)) {
                    printErrorInfo(getString(R.string.fail_to_upload_file));
                } else {
                    requestCreateQuestion(url, thumbUrl);
                }
                break;
        }
    }

    private void postCreateQuestion(JSONObject response) throws JSONException {
        // The created question is read from the "teaching" object, and only its id is passed on.
        // mRefreshIfNeed is a static flag on TeachStudentFragment, raised here before finishing.
        JSONObject teaching = response.getJSONObject("teaching");
        Question question = Question.fromJson(teaching);
        Intent intent = new Intent(this, QuestionActivity.class);
        intent.putExtra("id", question.getId());
        startActivity(intent);
        TeachStudentFragment.mRefreshIfNeed = true;
        finish();
    }

    @Override
    protected void init() {
        super.init();
        if (mFilePath != null) {
            // The video path is parsed as a Uri, and the frame closest to time 0 is used as the
            // thumbnail.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(this, Uri.parse(mFilePath));
            mImageView.setImageBitmap(mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST));
        }

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the video/mp4 type hands playback to whatever app handles that
                // type.
                Uri uri = Uri.parse(mFilePath);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.setDataAndType(uri, "video/mp4");
                startActivity(it);
            }
        });
    }

    /**
     * The fee is checked before the description. Only the first empty field is reported, and false
     * blocks the upload.
     */
    private boolean checkBeforeRequest() {
        boolean result = false;
        if (TextUtils.isEmpty(mFeeView.getText())) {
            printErrorInfo(getString(R.string.error_input_question_fee));
        } else if (TextUtils.isEmpty(mQuestionView.getText())) {
            printErrorInfo(getString(R.string.error_input_question_description));
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected boolean showLoading() {
        return true;
    }
}
