/*
 * HomeActivity is the main screen: a three-tab host (home, teaching, mine) with analytics setup, a
 * first-run redirect to a guide screen, a version check that can offer an APK download, and a
 * double-press-to-exit back button. onCreate asks for phone-state permission, reads the requested
 * tab, may hand off to GuideActivity, and fires the version request. The server reply comes back
 * through onPostRequestSuccess, which may open the update dialog. The teaching and mine tabs open
 * LoginActivity when no user is logged in. Results that are not tab switches are passed on to the
 * attached fragments.
 */
package com.elrinex.app.taiji.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.activity.base.AuthActivity;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.util.DownloadTask;
import android.support.v4.app.FragmentTabHost;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AuthActivity {

    /**
     * Intent extra key holding the tab index to select; both populateIntentValue and onNewIntent
     * read it with a default of 0.
     */
    private static final String INTENT_PARAM_LABEL_SELECTED_TAB = "selectedTab";

    /**
     * Tab tags in display order; index 0 is home, 1 is teaching, 2 is mine, matching the indices
     * passed to setCurrentTab.
     */
    private static final String[] TAB_ID_COLLECTION = new String[]{"taiji", "teach", "mine"};

    /**
     * 授予读取状态权限的请求码
     */
    private static final int REQUEST_PERMISSION_READ_STATE = 0xA001;

    /**
     * 申请存储权限的请求码
     */
    private static final int REQUEST_CODE_REQUIRE_STORAGE_PERMISSION = 0xA002;

    /**
     * 标签，标识HomeActivity是否被启动过
     */
    public static final String FLAG_NOT_FIRST = "notfirst";

    /**
     * 本地配置名称
     */
    public static final String PREFERENCE_SYSTEM = "system";

    /**
     * Milliseconds after a first back press during which a second press exits.
     */
    public static final int PRESS_EXIT_INTERVAL = 2000;

    private FragmentTabHost mTabHost;

    /**
     * Tab index to show, taken from the launching intent or from onNewIntent.
     */
    private int mSelectedTab;

    /**
     * 最新APK的下载地址
     */
    private String mApkUrl;

    /**
     * Held so onPause can dismiss the update dialog while it is visible.
     */
    private Dialog mUpdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Analytics is set up here only when the permission is already granted or the device is
        // below Android M. Otherwise it waits for onRequestPermissionsResult, and if the user
        // denies, it is never set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_STATE);
        } else {
            MobclickAgent.setDebugMode(true);
            // SDK在统计Fragment时，需要关闭Activity自带的页面统计，
            // 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }

        populateIntentValue();

        // On first run the flag is written before leaving so the guide is shown once. toIntroduce
        // calls finish(), but onCreate still goes on to requestUpdate.
        if(isFirstRun()){
            //标记HomeActivity已经被访问过
            putBooleanValue(FLAG_NOT_FIRST, true);
            //跳转到介绍页面
            toIntroduce();
        }

        requestUpdate();
    }

    private void populateIntentValue() {

        Intent intent = getIntent();

        // A missing extra leaves tab 0 selected.
        if(intent!=null){
            mSelectedTab = intent.getIntExtra(INTENT_PARAM_LABEL_SELECTED_TAB, 0);
        }
    }

    @Override
    protected void init() {
        super.init();

        // Builds the tab host. The last step of attachFragment relies on mSelectedTab already
        // being set.
        attachFragment();
    }

    /**
     * 绑定Fragment
     *
     */
    private void attachFragment() {

        mTabHost = (FragmentTabHost) findViewById(R.id.tab_host);
        // The tab host must be set up with the fragment manager and content container before any
        // tab is added.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tab_content);

        mTabHost.addTab(mTabHost.newTabSpec(TAB_ID_COLLECTION[0]).setIndicator(createIndicatorView(R.string.tab_home, R.drawable.selector_tab_taiji)), HomeFragment.class, null);

        // The teaching fragment class depends on the user type; see getTeachFragmentClass.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ID_COLLECTION[1]).setIndicator(createIndicatorView(R.string.tab_teach, R.drawable.selector_tab_teach)), getTeachFragmentClass(), null);

        mTabHost.addTab(mTabHost.newTabSpec(TAB_ID_COLLECTION[2]).setIndicator(createIndicatorView(R.string.tab_mine, R.drawable.selector_tab_mine)), MineFragment.class, null);

        mTabHost.setCurrentTab(0);
        // Removes the divider between the tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);
        //未登录时点击老师页面和我的页面，跳转到登录页面
        mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasLogin()) {
                    mTabHost.setCurrentTab(1);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        // Same login gate for the mine tab. Tab 0 keeps the default switching behaviour.
        mTabHost.getTabWidget().getChildAt(2).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(hasLogin()){
                    mTabHost.setCurrentTab(2);
                }else{
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Selects the requested tab after the default tab 0 set above.
        mTabHost.setCurrentTab(mSelectedTab);

    }

    /**
     * Inflates one tab indicator, filled with the string resource as its label and the drawable
     * resource as its icon.
     */
    public View createIndicatorView(int titleResourceId, int imageResourceId){
        View indicatorView = View.inflate(this, R.layout.tab_indicator, null);
        TextView textView = (TextView) indicatorView.findViewById(R.id.indicator_text_tv);
        ImageView imageView = (ImageView) indicatorView.findViewById(R.id.indicator_image_iv);

        textView.setText(getString(titleResourceId));
        imageView.setImageResource(imageResourceId);
        return indicatorView;
    }

    private void requestUpdate(){
        // Asks the server for the latest version; the answer arrives in onPostRequestSuccess under
        // the same action id.
        request(R.string.action_get_version, (Map) null);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId){
            case R.string.action_get_version:{
                //更新版本
                final String apkUrl = response.optString("apkUrl");
                String version = response.optString("apkVer");

                String apkUpdateInfo = response.optString("apkUpdateInfo");
                if(apkUpdateInfo!=null){
                    // Turns each literal backslash-n pair in the text into a real line break, so
                    // the update notes show on separate lines in the dialog.
                    apkUpdateInfo = apkUpdateInfo.replace("\\n", "\n");
                }
                try {
                    // ---get the package info---
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);

                    // Any difference counts, not only a higher version. For example, installed
                    // "1.2" with server "1.3" shows the dialog, and so does server "1.1". An empty
                    // apkUrl suppresses it.
                    if(!pi.versionName.equals(version) && !TextUtils.isEmpty(apkUrl)){
                        showUpdateDialog(apkUrl, version, apkUpdateInfo);
                    }
                }
                catch (Exception e) {
                    // Errors while reading package info are only logged, and no dialog is shown.
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void showUpdateDialog(final String apkUrl, String currentVersionName, String apkUpdateInfo){
        // Kept so the storage-permission callback can start the download after the user grants
        // access.
        mApkUrl = apkUrl;
        mUpdateDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.update_version)).setMessage(
                getString(R.string.confirm_to_update_app).replace("?", currentVersionName)
                        + "\n更新内容：\n"+apkUpdateInfo).setNegativeButton(R.string.later_do, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // From Android M the APK download needs write-storage permission first. If
                        // it is missing, the request goes out and the download starts in
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(
                                    HomeActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {
                                new DownloadTask(HomeActivity.this).execute(new String[]{apkUrl});
                            } else {
                                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_REQUIRE_STORAGE_PERMISSION);
                            }
                        } else {
                            new DownloadTask(HomeActivity.this).execute(new String[]{apkUrl});
                        }
                    }

                }).create();
        mUpdateDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabHost = null;
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // A new intent without the extra sends the user back to tab 0.
        mSelectedTab = intent.getIntExtra(INTENT_PARAM_LABEL_SELECTED_TAB, 0);
        mTabHost.setCurrentTab(mSelectedTab);

        super.onNewIntent(intent);
    }

    /**
     * The override does not call super, so nothing is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK with request code 40963 selects tab 1 and with 40964 selects tab 2; both
        // return without forwarding. RESULT_OK with any other code falls through to the fragment
        // loop.
        if(Activity.RESULT_OK == resultCode){
            //切换到对应的标签页
            switch(requestCode){
                case 40963:{
                    mTabHost.setCurrentTab(1);
                    return;
                }
                case 40964:{
                    mTabHost.setCurrentTab(2);
                    return;
                }
            }
        }else if (LoginActivity.LOGIN_CANCELLED == resultCode) {
            //切换到主页面
            mTabHost.setCurrentTab(0);
            return;
        }

        // Forwards the result to each attached fragment that is neither detached nor being
        // removed. For example, HomeFragment's 0x4001 code with RESULT_OK matches neither case
        // above and reaches it here.
        FragmentManager fragmentManager = getSupportFragmentManager();

        if(fragmentManager==null)
            return;

        List<Fragment> attachedFragments = fragmentManager.getFragments();

        if(attachedFragments==null || attachedFragments.size()==0)
            return;

        for(Fragment fragment: attachedFragments){
            if(fragment!=null){
                if(fragment.isDetached() || fragment.isRemoving()){
                    continue;
                }
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 是否是第一次运行
     */
    public boolean isFirstRun() {

        // Reads the same preferences file that putBooleanValue writes to, so the flag set in
        // onCreate makes this false from then on.
        return !getBooleanValue(PREFERENCE_SYSTEM, FLAG_NOT_FIRST);

    }

    /**
     * The first parameter is the preferences file name, and an absent key reads as false.
     */
    public boolean getBooleanValue(String flag, String key) {

        SharedPreferences sharedPreferences = getSharedPreferences(flag, MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Always writes to the PREFERENCE_SYSTEM file; apply() saves in the background.
     */
    public void putBooleanValue(String key, Boolean value) {
        SharedPreferences sp = getSharedPreferences(PREFERENCE_SYSTEM, MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }

    public void toIntroduce() {

        Intent intent = new Intent(this, GuideActivity.class);

        startActivity(intent);

        finish();
    }

    /**
     * 授权结果回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Repeats the analytics setup from onCreate once phone-state permission has been granted.
        if (REQUEST_PERMISSION_READ_STATE == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MobclickAgent.setDebugMode(true);
                // SDK在统计Fragment时，需要关闭Activity自带的页面统计，
                // 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
                MobclickAgent.openActivityDurationTrack(false);
                MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            }
        }

        if (REQUEST_CODE_REQUIRE_STORAGE_PERMISSION == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 申请下载路径权限成功
                new DownloadTask(this).execute(new String[]{mApkUrl});
            }
        }

    }

    /**
     * True for PRESS_EXIT_INTERVAL after a first back press.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms only show the toast again,
        // because the flag was reset at 2000 ms.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_twice_to_exit, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, PRESS_EXIT_INTERVAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The version check runs only from onCreate, so a dialog dismissed here is not shown again
        // when the activity resumes.
        if (mUpdateDialog != null  && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
    }

    /**
     * Matches the user type against each Identity value in turn: student, club, coach.
     */
    private Class<? extends Fragment> getTeachFragmentClass(){
        if (Identity.Student.getValue() == getUserType()) {
            return TeachStudentFragment.class;
        } else if (Identity.Club.getValue() == getUserType()) {
            return TeachClubFragment.class;
        } else if (Identity.Coach.getValue() == getUserType()) {
            return TeachCoachFragment.class;
        }
        // 上述3种情况都不成立时返回null
        return null;
    }
}
