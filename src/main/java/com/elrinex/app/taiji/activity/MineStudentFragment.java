/*
 * Shows the current student's profile header and links to the student's own screens. In init, the
 * toolbar's settings item and each row's click listener are set up, and they open activities such
 * as the balance, VIP purchase, evaluation list and order list screens. Every onResume requests
 * the user detail. When the get-user action succeeds, the "user" object is parsed into a Student
 * whose fields fill the annotated views.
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
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class MineStudentFragment extends AsyncFragment {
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
    @Autowired(id = R.id.balance_tv)
    private TextView mBalanceTextView;
    @Autowired(id = R.id.is_open_tv)
    private TextView mVipView;
    /*-----------------------cell------------------------------*/
    @Autowired(id = R.id.user_ly)
    private View mToUserInfoView;
    @Autowired(id = R.id.balance_ly)
    private View mBalanceView;
    @Autowired(id = R.id.vip_ly)
    private View mVipLayout;
    @Autowired(id = R.id.evaluation_ly)
    private View mEvaluationView;
    @Autowired(id = R.id.order_ly)
    private View mOrderLayout;

    public static boolean sNeedRefresh = true;
    @Autowired(id = R.id.indicator_image_iv1)
    private View mIndicatorView1;
    protected View mNoDataView;
    protected View mNoDataImageView;


    public MineStudentFragment() {

    }

    public static MineStudentFragment newInstance() {
        return new MineStudentFragment();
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
        return inflater.inflate(R.layout.fragment_mine_student, container, false);
    }

    /**
     * Needs getView() to be non-null, so this may run only once onCreateView has returned the
     * inflated layout.
     */
    @Override
    protected void init() {
        super.init();
        setupActionBar();
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);
        // The tap handler that hides the no-data layer is attached only when the layout contains
        // the no-data image.
        if (mNoDataImageView != null) {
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
        // Opens the order screen preset to the BuyVIP product category under param2; no param1 is
        // sent, so the receiver has to cope without it.
        mVipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MakeOrderActivity.class);
                i.putExtra("param2", MakeOrderActivity.ProductCategory.BuyVIP);
                startActivity(i);
            }
        });
        // Passes the raw user id and the student identity value, so the same evaluation list
        // screen shows a student's records instead of a coach's.
        mEvaluationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EvaluationListActivity.class);
                i.putExtra("param1", getUserId());
                i.putExtra("param2", Identity.Student.getValue());
                startActivity(i);
            }
        });
        mOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                startActivity(intent);
            }
        });
    }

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
     * Requests the user detail on every resume, so returning from the balance, VIP or order
     * screens reloads the header from the server.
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

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Responses for any action other than get-user reach the default branch and are dropped.
        switch (actionResourceId) {
            case R.string.action_get_user:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    /**
     * A missing or non-object "user" key makes getJSONObject throw JSONException, which leaves
     * this method before Student.fromJson runs.
     */
    private void postLoadData(JSONObject response) throws JSONException {
        JSONObject dataJson = response.getJSONObject("user");
        Student obj = Student.fromJson(dataJson);
        processDataWithObj(obj);
    }

    /**
     * A null Student raises ParseException with the localized parse-error text before any view
     * changes.
     */
    private void processDataWithObj(Student obj) {
        if (obj == null) {
            throw new ParseException(getString(R.string.error_parse_data));
        }
        mAvatarView.setImageURI(Uri.parse(obj.getAvatar()));
        mNameView.setText(obj.getName());
        mLoginNameView.setText(obj.getLoginName());
        mBalanceTextView.setText(obj.getBalance());
        // A VIP flag of exactly 1 shows the first ten characters of the expiry string; any other
        // value, for example 0, shows the not-open label.
        mVipView.setText(obj.getIsVIP() == 1 ? obj.getExpireDate().substring(0, 10) : getString(R.string.not_open));
    }
}
