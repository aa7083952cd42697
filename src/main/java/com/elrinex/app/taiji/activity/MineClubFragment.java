/*
 * Shows the signed-in club's own profile page: avatar, names, balance, average evaluation, visit
 * counts per kind of user, and verification state. Every onResume sends an action_get_user
 * request, and the success callback parses the "user" object into a Club and copies its fields
 * into the views. init uses getView(), so it needs the inflated layout. It wires the toolbar's
 * setting item and the rows that open personal info, balance, notice publishing, the club's course
 * list and its evaluations. The progress and no-data views are looked up by id in init rather than
 * through @Autowired, and the no-data image is null-checked before use.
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
import com.elrinex.app.taiji.entity.Club;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MineClubFragment extends AsyncFragment {
    private static final String ARG_PARAM1 = "";

    @Autowired(id = R.id.avatar_iv)
    private ImageView mAvatarView;

    @Autowired(id = R.id.toolbar)
    private Toolbar mToolbar;

    @Autowired(id = R.id.name_tv)
    private TextView mNameView;

    @Autowired(id = R.id.login_name_tv)
    private TextView mLoginNameView;

    @Autowired(id = R.id.is_auth_tv)
    private TextView mAuthView;

    @Autowired(id = R.id.user_ly)
    private View mToUserInfoView;

    @Autowired(id = R.id.balance_ly)
    private View mBalanceView;

    @Autowired(id = R.id.balance_tv)
    private TextView mBalanceTextView;

    @Autowired(id = R.id.publish_ly)
    private View mPublishView;

    @Autowired(id = R.id.evaluation_ly)
    private View mEvaluationView;

    @Autowired(id = R.id.course_ly)
    private View mCourseView;

    @Autowired(id = R.id.evaluation_tv)
    private TextView mEvaluationScoreView;

    @Autowired(id = R.id.student_count_tv)
    private TextView mStudentCountView;

    @Autowired(id = R.id.coach_count_tv)
    private TextView mCoachCountView;

    @Autowired(id = R.id.club_count_tv)
    private TextView mClubCountView;

    @Autowired(id = R.id.indicator_image_iv1)
    private View mIndicatorView1;

    // 承载内容的容器
    protected ProgressLayout mProgressLayout;
    /**
     * Hidden when the no-data image is tapped; like the progress layout, it is found in init by
     * id.
     */
    protected View mNoDataView;
    protected View mNoDataImageView;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment MineClubFragment.
     */
    public static MineClubFragment newInstance() {
        return new MineClubFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine_club, container,
                false);
    }


    private void setupActionBar() {
        // Reuses the generic menu_subtitle menu and retitles its action_name item with the setting
        // label.
        mToolbar.inflateMenu(R.menu.menu_subtitle);
        mToolbar.getMenu().findItem(R.id.action_name).setTitle(getString(R.string.setting));
        mToolbar.getMenu().findItem(R.id.action_name).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(getActivity(), SettingActivity.class);
                startActivity(i);
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after SettingActivity is started.
                return false;
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        setupActionBar();
        // getView() is non-null only once onCreateView has returned, so init has to run after the
        // view exists.
        mProgressLayout = (ProgressLayout)getView().findViewById(R.id.progress_layout);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);

        // The no-data image may be absent from the layout; when present, tapping it just hides the
        // no-data container.
        if (mNoDataImageView != null){
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                }
            });
        }
        mToUserInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent);
            }
        });

        mBalanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BalanceActivity.class);
                startActivity(intent);
            }
        });

        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishNoticeActivity.class);
                startActivity(intent);
            }
        });

        mCourseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CourseListActivity.class);
                // CourseListActivity receives the user id as a String, a true flag and the club
                // identity value; any change here has to match the keys and types that activity
                // reads.
                i.putExtra("param1", getUserId()+"");
                i.putExtra("param2", true);
                i.putExtra("param3", Identity.Club.getValue());
                startActivity(i);
            }
        });

        mEvaluationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EvaluationListActivity.class);
                // Unlike the course list, the id goes through unconverted, so
                // EvaluationListActivity must read it with getUserId's own type.
                i.putExtra("param1", getUserId());
                i.putExtra("param2", Identity.Club.getValue());
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes balance and counts after returning from any screen
        // opened here, at the cost of one request per resume.
        requestDetail();
    }

    private void requestDetail(){
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId){
            case R.string.action_get_user:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // Throws JSONException when the reply lacks a "user" object; a null from Club.fromJson is
        // turned into a ParseException in processDataWithObj.
        JSONObject dataJson = response.getJSONObject("user");
        Club obj = Club.fromJson(dataJson);

        processDataWithObj(obj);
    }

    private void processDataWithObj(Club obj){
        if (obj == null){
            throw new ParseException(getString(R.string.error_parse_data));
        }

        // A value that StringUtil does not accept as a real URL leaves the current avatar image
        // unchanged.
        if (StringUtil.isRealUrl(obj.getImage())){
            mAvatarView.setImageURI(Uri.parse(obj.getImage()));
        }
        mNameView.setText(obj.getName());
        mLoginNameView.setText(obj.getLoginName());
        mBalanceTextView.setText(obj.getBalance());
        mEvaluationScoreView.setText(obj.getAverageRemark());
        // The counts are turned into text first; a bare int passed to TextView.setText would be
        // looked up as a string resource id instead.
        mStudentCountView.setText(obj.getUserVisitCount() + "");
        mCoachCountView.setText(obj.getJlVisitCount() + "");
        mClubCountView.setText(obj.getHgVisitCount() + "");
        // Chooses between two string resources by the club's auth flag.
        mAuthView.setText(obj.isAuth() ? R.string.auth : R.string.no_auth);
    }
}
