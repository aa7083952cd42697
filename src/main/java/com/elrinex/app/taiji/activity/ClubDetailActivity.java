/*
 * Shows the detail page of one club, identified by the intent extra "id". init sends
 * action_get_club_info, and onPostRequestSuccess passes the response to postGetDetail.
 * postGetDetail parses the "userhg" object into a Club, fills the views through
 * processDataWithObj, posts a fragment transaction that places the club's course list and share
 * block, and then loads the timetable image. For student users the booking button opens
 * MakeOrderActivity; when the user is not logged in it first goes through login and retries the
 * booking once login returns RESULT_OK.
 */
package com.elrinex.app.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.activity.base.AuthActivity;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Club;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Honor;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.elrinex.app.zlsdk.widget.CarouselView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zhou.widget.RichText;

public class ClubDetailActivity extends AuthActivity {
    /**
     * Intent extra key for the club id. The id is sent as clubId and is parsed with Long.parseLong
     * in goAppoint, so booking needs a numeric string.
     */
    public static final String INTENT_PARAM_LABEL_ID = "id";

    /**
     * Custom action-bar title view, assigned only when an action bar exists; processDataWithObj
     * writes the club name into it.
     */
    private TextView mActionTitleView;

    /**
     * The club currently shown, assigned as the last step of processDataWithObj. The posted
     * fragment transaction reads its id later, after that assignment.
     */
    private Club mQueryObj;

    @Autowired(id = R.id.carousel)
    private CarouselView mCarouselView;
    @Autowired(id = R.id.is_auth_iv)
    private ImageView mIsAuthImageView;
    @Autowired(id = R.id.auth_tv)
    private TextView mAuthView;
    @Autowired(id = R.id.genre_tv)
    private TextView mGenreView;
    @Autowired(id = R.id.address_tv)
    private TextView mAddressView;
    @Autowired(id = R.id.lang_tv)
    private TextView mLangView;
    @Autowired(id = R.id.tel_tv)
    private TextView mTelView;
    @Autowired(id = R.id.publish_ly)
    private View mPublishLayout;
    @Autowired(id = R.id.introduce_title_tv)
    private TextView mIntroduceTitleView;
    @Autowired(id = R.id.publish_tv)
    private TextView mBenefitView;
    @Autowired(id = R.id.introduce_ly)
    private View mIntroduceLayout;
    @Autowired(id = R.id.introduce_tv)
    private ExpandableTextView mIntroduceView;
    @Autowired(id = R.id.teacher_resource_area_ly)
    private View mTeachResourceAreaLayout;
    @Autowired(id = R.id.teacher_resource_ly)
    private LinearLayout mTeacherResourceLayout;
    @Autowired(id = R.id.honor_area_ly)
    private View mHonorAreaLayout;
    @Autowired(id = R.id.honor_ly)
    private LinearLayout mHonorLayout;
    @Autowired(id = R.id.appoint_tv)
    private TextView mAppointView;
    @Autowired(id = R.id.schedule_iv)
    private ImageView mScheduleView;

    @Autowired(id = R.id.click_count_tv)
    private TextView mClickCountView;

    private String mParamId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first, then the action bar is configured, then the club id is read
        // from the intent for requestDetail and goAppoint.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_detail);
        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Elevation is cleared only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // Shows the up arrow plus the custom title view in place of the default title. The
            // root of actionbar_title_only must be a TextView, because the line below casts it.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            // Single line with an end ellipsis, so long club names are cut off instead of
            // wrapping.
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            mActionTitleView = titleView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen; the item is still passed to super, whose result is
            // returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mParamId = intent.getStringExtra(INTENT_PARAM_LABEL_ID);
        }
    }

    @Override
    protected void init() {
        super.init();
        requestDetail();
        // The booking listener is attached only for the student user type; for other user types
        // mAppointView has no click handler.
        if (getUserType() == Identity.Student.getValue()) {
            //学生身份点击预约
            mAppointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasLogin()) {
                        goAppoint();
                    } else {
                        // REQUEST_LOGIN is the request code that onActivityResult matches to
                        // retry goAppoint.
                        doneWithoutLogin(REQUEST_LOGIN);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCarouselView != null) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCarouselView != null) {
        }
    }

    /**
     * Sends the club id as clubId under action_get_club_info. The response returns to
     * onPostRequestSuccess under the same resource id.
     */
    private void requestDetail() {
        if (!checkBeforeRequest()) {
            throw new IllegalArgumentException("");
        }
        Map<String, String> params = new HashMap<>();
        params.put("clubId", mParamId);

        request(R.string.action_get_club_info, getHttpParamWrapper(params));
    }

    private boolean checkBeforeRequest() {
        return true;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Responses are dispatched by action resource id; any id other than action_get_club_info
        // is ignored.
        switch (actionResourceId) {
            case R.string.action_get_club_info:
                postGetDetail(response);
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when "userhg" is missing, and that exception
        // propagates to the caller.
        JSONObject dataJson = response.getJSONObject("userhg");
        final Club domain = Club.fromJson(dataJson);
        processDataWithObj(domain);

        // Posted to the handler so it runs after processDataWithObj has set mQueryObj.
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved. Both fragments receive the club id; CourseInClubFragment also receives 0L.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.course_ly, CourseInClubFragment.newInstance(mQueryObj.getId(), 0L))
                        .replace(R.id.share_ly, ShareBlockFragment.newInstance(ShareBlockFragment.TYPE_CLUB_DETAIL, mQueryObj.getId()))
                        .commitAllowingStateLoss();
            }
        });

        String url = domain.getTimeTable();
        // The timetable image is set only when StringUtil.isRealUrl accepts the URL; otherwise
        // mScheduleView is left unchanged.
        if (StringUtil.isRealUrl(url)) {
            mScheduleView.setImageURI(Uri.parse(url));
        }
    }

    private void processDataWithObj(final Club obj) {
        // A null club raises ParseException with the localized parse-error message.
        if (obj == null) {
            throw new ParseException(getString(R.string.error_parse_data));
        }

        final List<String> propagandaList = obj.getPropagandaImageList();
        // The carousel is filled and started only when the image list is non-null.
        if (propagandaList != null) {
            mCarouselView.setImageUrl(propagandaList);
            mCarouselView.loop();
        }
        mActionTitleView.setText(obj.getName());
        mGenreView.setText(obj.getGenre());
        mAddressView.setText(obj.getAddress());
        mLangView.setText(obj.getLang());
        mTelView.setText(obj.getTel());

        //宣传
        String publishTitle = obj.getPublishTitle();
        String publishContent = obj.getPublish();
        // The publish block is shown only when both title and content are non-empty. For example,
        // a set title with empty content hides the whole block.
        if (!TextUtils.isEmpty(publishTitle) && !TextUtils.isEmpty(publishContent)) {
            mPublishLayout.setVisibility(View.VISIBLE);
            mIntroduceTitleView.setText(publishTitle);
            mBenefitView.setText(publishContent);
        } else {
            mPublishLayout.setVisibility(View.GONE);
        }

        //介绍
        String introduce = obj.getIntroduce();
        if (!TextUtils.isEmpty(introduce)) {
            mIntroduceLayout.setVisibility(View.VISIBLE);
            // setText on the ExpandableTextView writes the "-" placeholder first; setRichText on
            // the inner expandable_text view then replaces it with the introduction.
            RichText introduceRichText = (RichText) mIntroduceView.findViewById(R.id.expandable_text);
            mIntroduceView.setText("-");
            introduceRichText.setRichText(introduce);
        } else {
            mIntroduceLayout.setVisibility(View.GONE);
        }

        //老师资源
        final List<Coach> coachList = obj.getCoachList();
        // Each coach inflates one view with avatar and name. Each view has width 0 and weight 1,
        // so the coaches share the row width equally, and only the first view gets a right margin.
        // For example, two coaches each take half the width with a general_margin gap between
        // them.
        if (coachList != null && !coachList.isEmpty()) {
            //有师资
            mTeachResourceAreaLayout.setVisibility(View.VISIBLE);

            int coachCount = coachList.size();
            Coach coach;

            View v;
            ImageView avatarView;
            TextView nameView;
            LinearLayout.LayoutParams lp;
            for (int i = 0; i < coachCount; i++) {
                coach = coachList.get(i);
                v = LayoutInflater.from(this).inflate(R.layout.view_club_teacher_resource, null);
                avatarView = (ImageView) v.findViewById(R.id.avatar_iv);
                avatarView.setImageURI(Uri.parse(coach.getAvatar()));
                nameView = (TextView) v.findViewById(R.id.name_tv);
                nameView.setText(coach.getName());

                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                if (i == 0) {
                    lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.general_margin);
                }
                mTeacherResourceLayout.addView(v, lp);
            }
        } else {
            mTeachResourceAreaLayout.setVisibility(View.GONE);
        }

        //机构证书
        final List<Honor> honorList = obj.getHonorList();
        // Honors are shown two per row in at most two rows: the first row holds entries 0 and 1,
        // the second holds entries 2 and 3, and entries from index 4 on are not displayed. For
        // example, with three honors the second row fills only image1. Each filled slot gets a
        // light-gray background, and its image is loaded only when the URL passes isRealUrl.
        if (honorList != null && !honorList.isEmpty()) {
            mHonorAreaLayout.setVisibility(View.VISIBLE);

            int honorCount = honorList.size();
            View v;
            Honor honor; //第一张
            Honor secondHonor; //第二张
            ImageView imageView;
            ImageView secondImageView;

            LinearLayout.LayoutParams lp;
            if (honorCount >= 1) {
                v = LayoutInflater.from(this).inflate(R.layout.view_honor, null);
                //add firstly
                honor = honorList.get(0);
                imageView = (ImageView) v.findViewById(R.id.image1);
                imageView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray));
                if (StringUtil.isRealUrl(honor.getUploadUrl())) {
                    imageView.setImageURI(Uri.parse(honor.getUploadUrl()));
                }
                if (honorCount >= 2) {
                    secondHonor = honorList.get(1);
                    secondImageView = (ImageView) v.findViewById(R.id.image2);
                    secondImageView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray));
                    if (StringUtil.isRealUrl(secondHonor.getUploadUrl())) {
                        secondImageView.setImageURI(Uri.parse(secondHonor.getUploadUrl()));
                    }
                }
                mHonorLayout.addView(v);
                // The view was inflated with a null parent, so it has layout params only after
                // addView; that is why the bottom margin is set after the view is added. Only the
                // first row gets this margin.
                lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.general_margin);
            }
            if (honorCount >= 3) {
                v = LayoutInflater.from(this).inflate(R.layout.view_honor, null);
                honor = honorList.get(2);
                imageView = (ImageView) v.findViewById(R.id.image1);
                imageView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray));
                if (StringUtil.isRealUrl(honor.getUploadUrl())) {
                    imageView.setImageURI(Uri.parse(honor.getUploadUrl()));
                }
                if (honorCount >= 4) {
                    secondHonor = honorList.get(3);
                    secondImageView = (ImageView) v.findViewById(R.id.image2);
                    secondImageView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray));
                    if (StringUtil.isRealUrl(secondHonor.getUploadUrl())) {
                        secondImageView.setImageURI(Uri.parse(secondHonor.getUploadUrl()));
                    }
                }
                mHonorLayout.addView(v);
            }
        } else {
            mHonorAreaLayout.setVisibility(View.GONE);
        }

        // Every "?" in share_tip2 is replaced with the price; for example, an eoPrice of 100 turns
        // "?" into "100".
        mAppointView.setText(getString(R.string.share_tip2).replace("?", obj.getEoPrice() + ""));


        // This only ever shows the auth icon and never hides it; the auth text is set in both
        // cases.
        if (obj.isAuth()) {
            mIsAuthImageView.setVisibility(View.VISIBLE);
        }
        mAuthView.setText(obj.isAuth() ? getString(R.string.is_auth) : getString(R.string.no_auth));
        mClickCountView.setText(obj.getTotalVisitCount() + "");
        mQueryObj = obj;
    }

    public Class<Club> domainClass() {
        return Club.class;
    }

    private void goAppoint() {
        Intent i = new Intent(this, MakeOrderActivity.class);
        // Long.parseLong throws NumberFormatException when mParamId is null or not numeric. The
        // order screen receives the club id as a long under param1 and the ClubEO category under
        // param2.
        i.putExtra("param1", Long.parseLong(mParamId));
        i.putExtra("param2", MakeOrderActivity.ProductCategory.ClubEO);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; only request code REQUEST_LOGIN retries the booking.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    goAppoint();
                    break;
            }
        }
    }
}
