/*
 * Shows the current coach's profile summary and links from it to related screens. The toolbar's
 * settings item and each row's click listener are wired in init, and several rows open their
 * activity with the user id and the coach identity value as extras. Every onResume sends the
 * get-user request. The success callback sends that action's response through postLoadData, which
 * builds a Coach from the "user" object, and then through processDataWithObj, which copies the
 * Coach's fields into the annotated views.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MineCoachFragment extends AsyncFragment {
    private static final String ARG_PARAM1 = "";
    /*---------------------------view injector------------------------*/
    @Autowired(id = R.id.toolbar)
    private Toolbar mToolbar;
    @Autowired(id = R.id.avatar_iv)
    private ImageView mAvatarView;
    @Autowired(id = R.id.name_tv)
    private TextView mNameView;
    @Autowired(id = R.id.login_name_tv)
    private TextView mLoginNameView;
    @Autowired(id = R.id.is_auth_tv)
    private TextView mAuthView;
    @Autowired(id = R.id.scanner_count_tv)
    private TextView mVisitCountView;
    @Autowired(id = R.id.rate_tv)
    private TextView mRateView;
    @Autowired(id = R.id.income_tv)
    private TextView mIncomeView;
    @Autowired(id = R.id.balance_tv)
    private TextView mBalanceTextView;
    @Autowired(id = R.id.evaluation_tv)
    private TextView mEvaluationScoreView;
    /*-----------------------cell------------------------------*/
    @Autowired(id = R.id.user_ly)
    private View mToUserInfoView;
    @Autowired(id = R.id.balance_ly)
    private View mBalanceView;
    @Autowired(id = R.id.evaluation_ly)
    private View mEvaluationView;
    @Autowired(id = R.id.publish_ly)
    private View mPublishView;
    @Autowired(id = R.id.course_ly)
    private View mCourseView;
    @Autowired(id = R.id.indicator_image_iv1)
    private View mIndicatorView1;
    protected ProgressLayout mProgressLayout;
    protected View mNoDataView;
    protected View mNoDataImageView;

    public MineCoachFragment() {
    }

    public static MineCoachFragment newInstance() {
        return new MineCoachFragment();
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
        return inflater.inflate(R.layout.fragment_mine_coach, container, false);
    }

    /**
     * Adds the shared subtitle menu and reuses its single action_name item as a settings entry;
     * returning false leaves the click unconsumed after SettingActivity has been started.
     */
    private void setupActionBar() {
        mToolbar.inflateMenu(R.menu.menu_subtitle);
        mToolbar.getMenu().findItem(R.id.action_name).setTitle(getString(R.string.setting));
        mToolbar.getMenu().findItem(R.id.action_name).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(getActivity(), SettingActivity.class);
                startActivity(i);
                return false;
            }
        });
    }

    /**
     * Relies on getView() being non-null, so this must run only after onCreateView has returned
     * the inflated layout.
     */
    @Override
    protected void init() {
        super.init();
        setupActionBar();
        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        // The no-data image is optional in the layout, so the tap handler that hides the no-data
        // layer is attached only when the image is found.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                }
            });
        }
        mBalanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BalanceActivity.class);
                startActivity(intent);
            }
        });

        // CourseListActivity receives the user id converted to a String, a true flag and the coach
        // identity value as param1 to param3, while EvaluationListActivity below receives the id
        // unconverted; each receiver must read the extra with the type it is sent.
        mCourseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CourseListActivity.class);
                i.putExtra("param1", "" + getUserId());
                i.putExtra("param2", true);
                i.putExtra("param3", Identity.Coach.getValue());
                startActivity(i);
            }
        });
        mEvaluationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EvaluationListActivity.class);
                i.putExtra("param1", getUserId());
                i.putExtra("param2", Identity.Coach.getValue());
                startActivity(i);
            }
        });
        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishNoticeActivity.class);
                startActivity(intent);
            }
        });
        mToUserInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reloads the profile each time the fragment comes back to the front, including on return from
     * any activity started here, so the header reflects the server's latest reply.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestDetail();
    }

    private void requestDetail() {
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
    }

    /**
     * Only the get-user action is handled; any other action id reaches the default branch and is
     * ignored.
     */
    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_user:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    /**
     * getJSONObject throws JSONException when "user" is missing or is not an object, and that
     * exception propagates out of onPostRequestSuccess.
     */
    private void postLoadData(JSONObject response) throws JSONException {
        JSONObject dataJson = response.getJSONObject("user");
        Coach obj = Coach.fromJson(dataJson);
        processDataWithObj(obj);
    }

    /**
     * A null Coach becomes a ParseException carrying the localized parse-error text, thrown before
     * any view is touched, so the page is never partly filled from a failed parse.
     */
    private void processDataWithObj(Coach obj) {
        if (obj == null) {
            throw new ParseException(getString(R.string.error_parse_data));
        }
        mAvatarView.setImageURI(Uri.parse(obj.getAvatar()));
        mNameView.setText(obj.getName());
        mLoginNameView.setText(obj.getLoginName());
        mAuthView.setText(obj.isAuth() ? getString(R.string.is_auth) : getString(R.string.no_auth));
        // Prefixing "" turns the count and rank into text, so setText takes them as a
        // CharSequence; the int overload of setText would instead treat a number as a string
        // resource id.
        mVisitCountView.setText("" + obj.getVisitCount());
        mRateView.setText("" + obj.getRank());
        mIncomeView.setText(obj.getTotalIncome());
        mBalanceTextView.setText(obj.getBalance());
        mEvaluationScoreView.setText(obj.getAverageRemark());
    }
}
