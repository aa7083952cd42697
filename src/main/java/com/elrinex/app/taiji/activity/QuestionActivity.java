/*
 * Shows one question, whose id arrives in the intent, and swaps in a child fragment matched to the
 * question's status and the user's identity. On Android M and later, init first checks the
 * RECORD_AUDIO permission. The details request runs at once when the permission is held; otherwise
 * it waits for the user's answer in onRequestPermissionsResult, and a refusal closes the screen.
 * The "teaching" object in the reply becomes mQueryObj, which returnObj exposes. That object sets
 * the title, the child fragment, and whether a Finish menu item is shown. Finish opens
 * GoEvaluateActivity with the question id and coach id.
 */
package com.elrinex.app.taiji.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.constants.QuestionStatus;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.taiji.interfaces.OnReturnObjCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.exception.ParseException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends AsyncActivity
        implements OnReturnObjCallBack<Question>

{
    /**
     * Extra key under which the launcher passes the question id; populateIntentValue reads it into
     * mParamId.
     */
    public static final String INTENT_PARAM_LABEL_ID = "id";
    /**
     * Request code for the audio permission request; onRequestPermissionsResult checks it.
     */
    private static final int REQ_RECORD_PERMISSION = 10;
    private String mParamId; //pass in this entity's id
    /**
     * Stays null until processDataWithObj finishes handling a reply; until then returnObj returns
     * null.
     */
    private Question mQueryObj;

    /**
     * Saved in onCreateOptionsMenu so that a later reply can toggle the Finish item; it is null if
     * the menu has not been built yet.
     */
    private Menu mMenu;
    /**
     * Read both when the menu is built and when a reply is processed, so the right visibility
     * applies whichever of the two happens last.
     */
    private boolean mShowMenu;
    private TextView mActionBarTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                actionBar.setElevation(0F);
            }
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP
            );
            actionBar.setCustomView(R.layout.actionbar_title_only);

            mActionBarTitleView = (TextView) actionBar.getCustomView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The Finish item starts with the current mShowMenu value, which is false until a reply
        // has set it.
        menu.addSubMenu(0, R.id.action_finish, 0, R.string.finished);
        menu.findItem(R.id.action_finish).setVisible(mShowMenu)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mMenu = menu;

        // Returning true makes the menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_finish:
                // mQueryObj must already be loaded here; the item only becomes visible through
                // processDataWithObj, which also stores the question.
                Intent i = new Intent (this, GoEvaluateActivity.class);
                i.putExtra("qid", mParamId);
                i.putExtra("cid", mQueryObj.getCoachId());
                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void populateIntentValue()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            mParamId = intent.getStringExtra(INTENT_PARAM_LABEL_ID);
        }
    }

    @Override
    protected void init()
    {
        super.init();
        hideKeyboardClickOutside();
        // Runtime permissions do not exist before M, so on older devices the details are requested
        // straight away; from M on, the request waits for the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_RECORD_PERMISSION);
        } else {
            requestDetail();
        }
    }

    private void requestDetail()
    {
        if (checkBeforeRequest())
        {
            Map<String, String> params = new HashMap<>();
            // The question id is sent under the key teachId; a missing extra leaves it null.
            params.put("teachId", mParamId);
            request(R.string.action_get_question_info, getHttpParamWrapper(params));
        }
    }

    private boolean checkBeforeRequest()
    {
        return true;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response)
            throws JSONException
    {
        switch (actionResourceId)
        {
            case R.string.action_get_question_info:
                postGetDetail(response);
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException
    {
        // The question sits under the "teaching" key; if it is missing, getJSONObject throws
        // JSONException.
        JSONObject dataJson = response.getJSONObject("teaching");
        Question domain = Question.fromJson(dataJson);
        processDataWithObj(domain);
    }

    private void processDataWithObj(Question obj) {
        if (obj == null) throw new ParseException(getString(R.string.error_parse_data));
        // Finish is shown only when the current login name equals the question's student login
        // name and the status is Teaching. For example, a student viewing their own question in
        // Teaching sees it, while a coach viewing the same question does not.
        mShowMenu = getLoginName().equals(obj.getStudent().getLoginName())
                && obj.getStatusCode() == QuestionStatus.Teaching.getValue();

        // If the menu does not exist yet, onCreateOptionsMenu applies mShowMenu when it is built.
        if (mMenu != null) {
            MenuItem mi = mMenu.findItem(R.id.action_finish);
            if (mi != null) {
                Log.i(TAG, "************** mShowMenu = " + mShowMenu);
                mi.setVisible(mShowMenu);
            }
        }

        // The title text comes from the status code and is always labelled for the Student
        // identity, whatever the viewer's type.
        mActionBarTitleView.setText(QuestionStatus.text(obj.getStatusCode(), Identity.Student));
        switchFragment(obj);

        // Assigned only after the views and the fragment have been updated.
        mQueryObj = obj;
    }

    /**
     * Picks the child fragment by user type and status: Teaching and Finished map to the same
     * fragments for everyone, but a Pending question shows QuestionPendingFragment to students and
     * QuestionApplyFragment to coaches and clubs. Any other status or user type leaves frm null,
     * and the content area stays unchanged.
     */
    private void switchFragment(Question obj) {

        Fragment frm = null;
        if (Identity.Student.getValue() == getUserType()) {
            if (QuestionStatus.Teaching.getValue() == obj.getStatusCode()) {
                // 跳转到授课中Fragment
                frm = QuestionTeachingFragment.newInstance();
            } else if (QuestionStatus.Pending.getValue() == obj.getStatusCode()) {
                // 跳转到问题抢答？
                frm = QuestionPendingFragment.newInstance();
            } else if (QuestionStatus.Finished.getValue() == obj.getStatusCode()) {
                // 跳转到已评价？
                frm = QuestionFinishedFragment.newInstance();
            }
        } else if (Identity.Coach.getValue() == getUserType()
                || Identity.Club.getValue() == getUserType()) {

            if (QuestionStatus.Teaching.getValue() == obj.getStatusCode()) {
                // 跳转到授课中Fragment
                frm = QuestionTeachingFragment.newInstance();
            } else if (QuestionStatus.Pending.getValue() == obj.getStatusCode()) {
                // 跳转到应答问题Fragment
                frm = QuestionApplyFragment.newInstance();
            } else if (QuestionStatus.Finished.getValue() == obj.getStatusCode()) {
                // 跳转到已评价？
                frm = QuestionFinishedFragment.newInstance();
            }
        }

        if(frm != null) {
            // replace swaps out whatever occupies content_ly, so a reload replaces the previous
            // child instead of stacking it; commit runs asynchronously.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_ly, frm).commit();
        } else {
            Log.e(TAG, "null fragment");
        }
    }

    public Class<Question> domainClass() {
        return Question.class;
    }

    @Override
    public Question returnObj() {
        // Returns null until the first reply has been processed.
        return mQueryObj;
    }

    private void createTestData()
    {
        // Builds a sample question in Teaching status and runs it through processDataWithObj
        // without any network call.
        Question q = new Question();
        q.setPrice(50.000);
        q.setQuestionDescription("优太极会馆上海独家陈小旺太极拳养生馆，专业顶尖级的陈氏太极拳会馆，徐家汇总馆占地，800平米，环境优雅大气，古朴清幽，教学团队沪上顶尖水平!国际太极拳大师陈小旺先，那么问题来，该不该去？");

        Student s = new Student();
        s.setName("王小明");
        s.setAvatar("https://ss0.baidu.com/73t1bjeh1BF3odCf/it/u=692565584,4141193794&fm=96&s=2B413B6E8E362496B95CC89A0000C092");
        s.setLoginName("test2");

        q.setStudent(s);
        q.setStatusCode(QuestionStatus.Teaching.getValue());
        q.setVideoThumb("http://img5.imgtn.bdimg.com/it/u=3455081246,3228163009&fm=11&gp=0.jpg");
        q.setDate("2016-04-20");
        processDataWithObj(q);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the permission dialog was interrupted, which is treated like
        // a denial and closes the screen. Any other request code falls to the else branch and
        // requests the details.
        if (requestCode == REQ_RECORD_PERMISSION &&
                (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        } else {
            requestDetail();
        }
    }
}
