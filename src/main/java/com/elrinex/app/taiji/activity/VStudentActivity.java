/*
 * Presents the membership page: an introduction loaded from a bundled HTML asset, a join-or-renew
 * button, and entries to offline clubs and videos. When the user is logged in, init fetches the
 * user's record, and postLoadData sets isVip and relabels the join button. onClick gates the video
 * entry on login and isVip, and the join entry on login and a student account. Logged-out users
 * are sent to the login screen through doneWithoutLogin.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class VStudentActivity extends AsyncActivity {

    @Bind(R.id.image_iv)
    SimpleDraweeView imageIv;
    @Bind(R.id.introduce_tv)
    WebView introduceTv;
    @Bind(R.id.join_tv)
    BaseTextView joinTv;

    /**
     * False until the user response arrives, so a video tap before then is treated as coming from
     * a non-member.
     */
    boolean isVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vstudent);
        // Binding must follow setContentView so the views exist, and the WebView is used on the
        // next line.
        ButterKnife.bind(this);

        introduceTv.loadUrl("file:///android_asset/vstudent_introduce.html");
    }

    @Override
    protected void init() {
        super.init();

        setupActionBar();

        // Logged-out users send no request, so isVip stays false and the button keeps its join
        // label.
        if (hasLogin()) {
            requestDetail();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.actionBackground));
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = ((TextView) actionBar.getCustomView());
            titleView.setText(getString(R.string.v_vip));
        }
    }

    private void requestDetail() {
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_user:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        JSONObject dataJson = response.getJSONObject("user");
        Student obj = Student.fromJson(dataJson);

        // Any non-zero flag counts as a member; a value of 1 switches the button text to renew.
        isVip = obj.getIsVIP() != 0;
        if (isVip) {
            joinTv.setText(R.string.renew);
        }
    }

    @OnClick({R.id.offline_club_ly, R.id.join_tv, R.id.video_ly})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.offline_club_ly:
                Intent i = new Intent(this, ClubActivity.class);
                // Opens the club list with isoffline set to true.
                i.putExtra("isoffline", true);
                startActivity(i);
                break;
            case R.id.video_ly:
                if (hasLogin()) {
                    if (isVip) {
                        i = new Intent(this, VideoActivity.class);
                        startActivity(i);
                    } else {
                        printInfo(getString(R.string.permission_denied_for_novip));
                    }
                } else {
                    doneWithoutLogin();
                }
                break;
            case R.id.join_tv:
                if (hasLogin()) {
                    // Only student accounts can buy a membership; the order screen receives the
                    // BuyVIP category under the "param2" extra.
                    if (Identity.Student.getValue() == getUserType()) {
                        i = new Intent(this, MakeOrderActivity.class);
                        i.putExtra("param2", MakeOrderActivity.ProductCategory.BuyVIP);
                        startActivity(i);
                    } else {
                        printErrorInfo(getString(R.string.club_and_coach_cannot_join));
                    }
                } else {
                    doneWithoutLogin();
                }
                break;
        }
    }

    @Override
    protected void doneWithoutLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

}
