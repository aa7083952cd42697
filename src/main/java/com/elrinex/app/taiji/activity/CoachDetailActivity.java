/*
 * Shows one coach's details and, when the screen is opened for a question, lets the user choose
 * that coach and pay. The intent extras supply the coach id and an optional question id. init
 * fetches the coach, and onPostRequestSuccess sends each server reply to a handler chosen by its
 * action string id. The coach reply fills mQueryObj, the title and the content fragment. With a
 * question id, a confirmed tap on the OK view fetches the question; that reply stores
 * mQueryQuestion and books an appointment, and the appointment reply opens the payment screen with
 * the order number, a product name built from the coach's name, and the question's price.
 */
package com.elrinex.app.taiji.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Honor;
import com.elrinex.app.taiji.entity.Question;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练详情信息
 */
public class CoachDetailActivity extends AsyncActivity {

    /**
     * Intent extra keys a caller uses to pass the coach id and, optionally, the question id; both
     * are read as strings.
     */
    public static final String INTENT_PARAM_LABEL_ID = "id";
    public static final String INTENT_PARAM_LABEL_QUESTION_ID = "question_id";

    /**
     * Request code sent with the payment screen so that its result can be told apart from others.
     */
    private static final int REQUEST_PAY_ORDER = 0x1001;

    private String mParamId;
    private String mQuestionId;
    /**
     * Coach from the last parsed detail reply, or null until then; both the OK tap and the payment
     * step read it.
     */
    private Coach mQueryObj;
    /**
     * Question from the question-detail reply, supplying the price for the payment screen; null
     * until that reply is parsed.
     */
    private Question mQueryQuestion;

    /**
     * Set only when a support action bar exists; it is the custom title view that shows the
     * coach's name.
     */
    private TextView mActionTitleView;
    /**
     * Made visible and clickable only when a question id was supplied.
     */
    @Autowired(id = R.id.ok_tv)
    private View mOkView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_detail);

        setupActionBar();
        populateIntentValue();
    }

    @Override
    protected void init() {
        super.init();

        // An empty or absent question id means plain browsing: the OK view is left as it is, so
        // the appointment chain cannot start.
        if (!TextUtils.isEmpty(mQuestionId)) {
            mOkView.setVisibility(View.VISIBLE);
            mOkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The payment screen names the coach, so the choice waits for the coach detail.
                    if (mQueryObj == null) {
                        return;
                    }
                    // The dialog asks for confirmation first; only its positive button starts the
                    // chain of question detail, appointment and payment.
                    new AlertDialog.Builder(CoachDetailActivity.this)
                            .setTitle(getString(R.string.choose_coach))
                            .setMessage(getString(R.string.are_you_sure_to_choose_coach))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestQuestionDetail();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }

        // Runs in both modes; its reply fills mQueryObj, which the OK tap waits for.
        requestDetail();
    }

    private void setupActionBar() {
        // 打开ActionBar的Home的向左箭头
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Zero elevation removes the bar's shadow; the call is made only on Lollipop and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) actionBar.setElevation(0);
            // Shows the custom view and the up arrow; the title comes from the custom layout, not
            // from the default title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The cast assumes that the root of actionbar_title_only is a TextView.
            mActionTitleView = (TextView) actionBar.getCustomView();
        }
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        // Without an intent, both ids stay null.
        if (intent != null) {
            mParamId = intent.getStringExtra(INTENT_PARAM_LABEL_ID);
            mQuestionId = intent.getStringExtra(INTENT_PARAM_LABEL_QUESTION_ID);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen, and the item is still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ----------------------------------------------------------------------------------------------------------------

    private boolean checkBeforeRequest() {
        return true;
    }

    private void requestDetail() {
        Map<String, String> params = new HashMap<>();
        // The id extra is sent as it is under coachId, including null when it was absent.
        params.put("coachId", mParamId);
        request(R.string.action_get_coach_info, getHttpParamWrapper(params));
    }

    private void requestQuestionDetail() {
        Map<String, String> params = new HashMap<>();
        // The question id is sent under the key teachId.
        params.put("teachId", mQuestionId);
        request(R.string.action_get_question_info, getHttpParamWrapper(params));
    }

    @Deprecated
    private void requestChooseCoach() {
        Map<String, String> params = new HashMap<>();
        params.put("teachId", mQuestionId);
        params.put("jlId", mQueryObj.getId());
        request(R.string.action_pick_coach, getHttpParamWrapper(params));
    }

    /**
     * Each reply is matched by the string resource id of the action that made the request, and
     * unknown ids are ignored. JSON errors from the handlers propagate as JSONException.
     */
    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case  R.string.action_appoint_club_or_coach:
                postAppoint(response);
                break;
            case R.string.action_get_coach_info:
                postGetDetail(response);
                break;
            case R.string.action_get_question_info:
                postGetQuestionDetail(response);
                break;
            case R.string.action_pick_coach:
                postChooseCoach(response);
                break;
            default:
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when the reply has no userjl object.
        JSONObject dataJson = response.getJSONObject("userjl");
        Coach domain = Coach.fromJson(dataJson);
        processDataWithObj(domain);
    }

    private void postChooseCoach(JSONObject response) {
        Intent intent = new Intent(this, QuestionActivity.class);
        intent.putExtra("id", mQuestionId);
        // With CLEAR_TOP, if a QuestionActivity is already in the task, the screens above it are
        // closed instead of a new one being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void postGetQuestionDetail(JSONObject response) throws JSONException {
        JSONObject dataJson = response.getJSONObject("teaching");
        Question domain = Question.fromJson(dataJson);
        // The appointment request goes out before mQueryQuestion is assigned. postAppoint reads
        // the field when that reply arrives and does nothing while it is null.
        requestAppoint(domain);

        mQueryQuestion = domain;
    }

    private void requestAppoint(Question domain) {
        Map<String, String> innerParams = new HashMap<>();
        // All values are sent as strings; the concatenation turns a null mParamId into the text
        // "null".
        innerParams.put("toUserType", "" + Identity.Coach.getValue());
        innerParams.put("toUserId", "" + mParamId);
        innerParams.put("price", "" + domain.getPrice());
        // The expiry is the current day in yyyy-MM-dd form, taken from the device clock.
        innerParams.put("expTime", StringUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        request(R.string.action_appoint_club_or_coach, getHttpParamWrapper(innerParams));
    }

    private void postAppoint(JSONObject response) {
        if (mQueryQuestion != null) {
            // optString does not throw when uniOrderId is missing, unlike the getJSONObject calls
            // in the other handlers.
            String orderNo = response.optString("uniOrderId");
            Intent intent = new Intent(this, PayOrderActivity.class);
            intent.putExtra("orderno", orderNo);
            // Requires the coach detail to have loaded; the OK view does nothing before
            // processDataWithObj sets mQueryObj.
            intent.putExtra("product_name", mQueryObj.getName() + getString(R.string.coach_teach_with_bracket));
            // The price comes from the question, not from the coach.
            intent.putExtra("price", mQueryQuestion.getPrice());
            startActivityForResult(intent, REQUEST_PAY_ORDER);
        }
    }

    private void processDataWithObj(Coach obj) {
        // A null coach is treated as unparseable data and raises ParseException with a localized
        // message.
        if (obj != null) {
            mActionTitleView.setText(obj.getName());
            mQueryObj = obj;
            // Passing true always picks CoachDetailOwnFragment here.
            switchFragment(true);
        } else {
            throw new ParseException(getString(R.string.error_parse_data));
        }
    }

    private void switchFragment(boolean hasPurchased) {
        Fragment frm;
        // true selects CoachDetailOwnFragment and false selects CoachDetailFragment; both receive
        // the same coach.
        if (hasPurchased) {
            frm = CoachDetailOwnFragment.newInstance(mQueryObj);
        } else {
            frm = CoachDetailFragment.newInstance(mQueryObj);
        }
        // replace drops any fragment already in content_ly, so a repeated detail reply swaps the
        // view instead of stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_ly, frm).commit();
    }

    /**
     * Returns Coach as the entity class this screen handles.
     */
    public Class<Coach> domainClass() {
        return Coach.class;
    }

    private void createTestData() {
        // Builds a coach from fixed sample values and sends it through processDataWithObj, the
        // same path a parsed reply takes.
        Coach domain = new Coach();
        domain.setAvatar("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=542684198,3089265521&fm=116&gp=0.jpg");
        domain.setName("张三");
        domain.setGenre("陈式");
        domain.setTeachAge(5);
        domain.setClickCount(263);
        domain.setHasPurchased(true);
        domain.setDistrict("上海");
        domain.setEvaluation("4.5");
        domain.setMail("coach@mail.example");
        domain.setTel("10000000000");

        domain.setPublish("4月促销，课程满半年送1个月，满1年送3个月，4月5日，免费陈式太极入门课程，欢迎参加！");

        domain.setIntroduce("示例公司成立于2006年，至今已成功运作近10年。作为中国《国家太极拳教练行业资格认证》标准的唯一制定者，拥有经国家认证的高素质专业人才，具有广阔发展前景和有力条件。企业自身...");

        List<String> imageList = new ArrayList<>();
        imageList.add("http://img3.imgtn.bdimg.com/it/u=1703488758,2918625961&fm=21&gp=0.jpg");
        imageList.add("http://img4.imgtn.bdimg.com/it/u=1403241322,2282661840&fm=21&gp=0.jpg");
        imageList.add("http://img1.imgtn.bdimg.com/it/u=1331222410,1705882593&fm=21&gp=0.jpg");
        domain.setPropagandaImageList(imageList);

        List<String> videoList = new ArrayList<>();
        videoList.add("http://cdn.y.baidu.com/yinyueren/34036583437c7abdd517386fff6ba5ff.mp3");
        videoList.add("http://cdn.y.baidu.com/yinyueren/34036583437c7abdd517386fff6ba5ff.mp3");
        videoList.add("http://cdn.y.baidu.com/yinyueren/34036583437c7abdd517386fff6ba5ff.mp3");

        List<Honor> commentList = new ArrayList<>();

        List<Honor> honorList = new ArrayList<>();
        honorList.add(new Honor("https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=482836631,2542649572&fm=116&gp=0.jpg",
                "上海市优质企业荣誉称号"));
        honorList.add(new Honor("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3923989936,4146242677&fm=116&gp=0.jpg",
                "2015米兰世博会 世界太极文化产业杰出贡献奖"));
        domain.setHonorList(honorList);

        processDataWithObj(domain);
    }

}
