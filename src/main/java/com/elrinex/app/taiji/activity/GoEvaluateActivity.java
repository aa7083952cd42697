/*
 * Lets the user rate a coach for a given teaching record. Two string extras are read in onCreate:
 * the coach id under cid and the record id under qid. init then requests the coach's details so
 * the header can show the avatar and name, and the submit menu item posts the rating against the
 * record id. Both requests share one success callback that dispatches on the string resource id
 * passed to request, so adding an action needs both a request call and a matching case there.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.widget.StarView;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoEvaluateActivity extends AsyncActivity {


    /**
     * Intent keys: the coach id drives the detail request, and the question id is sent as teachId
     * when submitting.
     */
    public static final String INTENT_PARAM_LABEL_COACH_ID = "cid";
    public static final String INTENT_PARAM_LABEL_QUESTION_ID = "qid";
    @Autowired(id = R.id.avatar_iv)
    private ImageView mAvatarView;
    @Autowired(id = R.id.name_tv)
    private TextView mNameView;
    @Autowired(id = R.id.star_view)
    private StarView mStarView;
    @Autowired(id = R.id.content_et)
    private EditText mContentView;
    private String mParamCoachId;
    private String mParamQuestionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateIntentValue();
        setupActionBar();
        setContentView(R.layout.activity_go_evaluate);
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
            titleView.setText(getString(R.string.evaluate_coach));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.addSubMenu(Menu.NONE, R.id.action_submit, Menu.NONE, R.string.submit);
        MenuItem actionItem = menu.findItem(R.id.action_submit);
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent. In that case the field stays null and is put into the
            // parameter map as null.
            mParamQuestionId = intent.getStringExtra(INTENT_PARAM_LABEL_QUESTION_ID);
            mParamCoachId = intent.getStringExtra(INTENT_PARAM_LABEL_COACH_ID);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_submit:
                requestEvaluate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
        requestDetail();
    }

    /**
     * The coach info request needs only coachId, and its reply is handled by postGetDetail.
     */
    private void requestDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("coachId", mParamCoachId);
        request(R.string.action_get_coach_info, getHttpParamWrapper(params));
    }

    private void createTestData() {

    }

    private void requestEvaluate() {
        Map<String, String> params = new HashMap<>();
        // The rating is tied to the teaching record rather than the coach. The key is teachId with
        // the qid extra, and stars and text use the remark-prefixed keys, so four stars are sent
        // as remarkStars "4".
        params.put("teachId", mParamQuestionId);
        params.put("remarkStars", "" + mStarView.getSelectedStarCount());
        params.put("remarkContent", mContentView.getText().toString());
        request(R.string.action_add_remark, getHttpParamWrapper(params));
    }

    private boolean checkBeforeRequest() {
        return true;
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject object) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_add_remark:
                postEvaluate(object);
                break;
            case R.string.action_get_coach_info:
                postGetDetail(object);
                break;
        }
    }

    private void postGetDetail(JSONObject object) throws JSONException {
        // Coach fields sit under the userjl object of the reply. getJSONObject throws
        // JSONException if that object is missing, and the exception propagates out of
        // onPostRequestSuccess.
        JSONObject data = object.getJSONObject("userjl");
        Coach domain = Coach.fromJson(data);
        // A null or empty avatar string leaves the layout's default image in place.
        if (!TextUtils.isEmpty(domain.getAvatar())) {
            mAvatarView.setImageURI(Uri.parse(domain.getAvatar()));
        }
        mNameView.setText(domain.getName());
    }

    private void postEvaluate(JSONObject object) {
        Intent intent = new Intent(this, EvaluationListActivity.class);
        intent.putExtra("param1", getStoredUserId());
        // Unlike the order evaluation screen, this one opens the list with the current user's own
        // type.
        intent.putExtra("param2", getUserType());
        startActivity(intent);
    }
}
