/*
 * Shows the installed version and, on demand, asks the server for the latest one and offers to
 * download it. Tapping the check view sends action_get_version. The success handler compares the
 * server's apkVer with the installed versionName and either opens the update dialog or reports
 * that the app is current, along with the update notes. Confirming the update starts a
 * DownloadTask for the APK URL, first getting storage write permission on Android 6.0 and later.
 * When permission has to be requested, the URL is kept in mApkUrl so onRequestPermissionsResult
 * can start the download after the grant.
 */
package com.elrinex.app.taiji.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.util.DownloadTask;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionActivity extends AsyncActivity {

    /**
     * Ties the storage permission result in onRequestPermissionsResult to the request made from
     * the update dialog.
     */
    private static final int REQUEST_CODE_REQUIRE_STORAGE_PERMISSION = 0xA002;

    @Autowired(id = R.id.version_tv)
    private TextView mVersionView;

    @Autowired(id = R.id.check_version_tv)
    private TextView mCheckVersionView;

    @Autowired(id = R.id.update_info_tv)
    private TextView mUpdateInfoView;

    /**
     * URL of the APK offered in the latest update dialog, read again when the permission grant
     * arrives.
     */
    private String mApkUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        setupActionBar();
    }

    private void requestUpdate() {
        // Sends the version query with no parameters.
        request(R.string.action_get_version, (Map<String, String>) null);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_version:
                final String apkUrl = response.optString("apkUrl");
                final String version = response.optString("apkVer");
                try {
                    PackageManager manager = getPackageManager();
                    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                    // Any difference between the version strings counts as an update, not only a
                    // higher number: installed "1.2.0" against server "1.1.9" still prompts. An
                    // empty apkUrl falls through to the up-to-date branch.
                    if (!info.versionName.equals(version) && !TextUtils.isEmpty(apkUrl)) {

                        showUpdateDialog(apkUrl, version);
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.update_version))
                                .setMessage(R.string.current_lastest_version)
                                .setNegativeButton(R.string.ok, null)
                                .create()
                                .show();

                        mUpdateInfoView.setVisibility(View.VISIBLE);
                        // Update notes may hold literal backslash-n pairs, which are turned into
                        // real line breaks before display.
                        String apkUpdateInfo = response.optString("apkUpdateInfo");
                        if (apkUpdateInfo != null) {
                            apkUpdateInfo = apkUpdateInfo.replace("\\n", "\n");
                        }

                        mUpdateInfoView.setText(apkUpdateInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showUpdateDialog(final String apkUrl, String newVersionName) {

        // Stored before the dialog shows because the download may start later from
        // onRequestPermissionsResult, outside this closure.
        mApkUrl = apkUrl;

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_version))
                .setMessage(getString(R.string.confirm_to_update_app).replace("?", newVersionName))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Below Android 6.0 storage permission is granted at install, so the
                        // download starts directly. From 6.0 on it is checked at runtime and
                        // requested if missing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(VersionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                new DownloadTask(VersionActivity.this).execute(apkUrl);
                            } else {
                                ActivityCompat.requestPermissions(VersionActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_REQUIRE_STORAGE_PERMISSION);
                            }
                        } else {
                            new DownloadTask(VersionActivity.this).execute(apkUrl);
                        }
                    }
                })
                .create()
                .show();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = ((TextView) actionBar.getCustomView());
            titleView.setText(getString(R.string.version_info));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity, and the item is still passed to the superclass
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // Shows the installed versionName in the formatted current-version string.
            mVersionView.setText(getString(R.string.current_version_with_colon, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mCheckVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUpdate();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request is interrupted, so its length is checked
        // before indexing. Only the first result is read because a single permission was
        // requested, and a denial starts nothing.
        if (REQUEST_CODE_REQUIRE_STORAGE_PERMISSION == requestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new DownloadTask(VersionActivity.this).execute(mApkUrl);
            }
        }
    }
}
