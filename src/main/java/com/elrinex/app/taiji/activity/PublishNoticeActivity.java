/*
 * Lets the user edit a notice made of a title and a body, held as the publishTitle and publish
 * fields of the get-user data. init loads that data, and postLoadData copies both fields into the
 * two inputs. The single menu item sends both texts back through a modify action chosen by the
 * user type: student, coach or club. onPostRequestSuccess routes each reply by action id; the load
 * fills the inputs, and any of the three modify actions shows a success toast.
 */
package com.elrinex.app.taiji.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishNoticeActivity extends AsyncActivity

{
    /**
     * Both inputs are bound by the Autowired annotation; they are read when publishing and written
     * when the load reply arrives.
     */
    @Autowired(id = R.id.title_et)
    private TextView mTitleView;
    @Autowired(id = R.id.content_et)
    private TextView mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupActionBar();
        setContentView(R.layout.activity_publish_notice);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                actionBar.setElevation(0F);
            }
            // Replaces all display flags, so the bar shows only the custom title view and the up
            // arrow.
            actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP
            );
            actionBar.setCustomView(R.layout.actionbar_title_only);

            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.publish_info));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // menu_subtitle must contain action_name, or findItem returns null and setTitle throws;
        // its title is replaced with the publish label.
        getMenuInflater().inflate(R.menu.menu_subtitle, menu);
        String menuName = getString(R.string.publish);
        menu.findItem(R.id.action_name).setTitle(menuName);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            // The relabelled menu item starts the publish request.
            case R.id.action_name:
                requestPublish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
        // The current notice is fetched in init; when the reply arrives it overwrites whatever is
        // in the two inputs.
        requestDetail();
    }

    private void requestDetail()
    {
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    private void requestPublish()
    {
        // Nothing is sent when the body is empty; the title is not checked and may be blank.
        if (checkBeforeRequest())
        {
            Map<String, String> params = new HashMap<>();
            // These keys are the same ones postLoadData reads, so a publish followed by a reload
            // shows the same texts.
            params.put("publishTitle", mTitleView.getText().toString());
            params.put("publish", mContentView.getText().toString());

            // Only the student, coach and club identities map to an action; for any other user
            // type no request is made.
            if (Identity.Student.getValue() == getUserType()){

                request(R.string.action_modify_user, getHttpParamWrapper(params));

            } else if (Identity.Coach.getValue() ==  getUserType()){

                request(R.string.action_modify_coach, getHttpParamWrapper(params));

            } else if (Identity.Club.getValue() ==  getUserType()){

                request(R.string.action_modify_club, getHttpParamWrapper(params));

            }

        }
    }

    private boolean checkBeforeRequest()
    {
        // TextUtils.isEmpty is true for null or zero-length text, so a body of only spaces still
        // passes.
        return !TextUtils.isEmpty(mContentView.getText());
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response)
            throws JSONException
    {
        switch (actionResourceId)
        {
            case R.string.action_get_user:
                postLoadData(response);
                break;
            // All three modify actions end the same way, with the success toast.
            case R.string.action_modify_user:
            case R.string.action_modify_club:
            case R.string.action_modify_coach:
                postPublish();
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException
    {
        // getJSONObject throws JSONException if the reply has no "user" object.
        JSONObject dataJson = response.getJSONObject("user");

        //the below datas used in this page
        String publishTitle = dataJson.optString("publishTitle");
        // optString returns an empty string for a missing key, so an absent field clears its input
        // instead of throwing.
        String publish = dataJson.optString("publish");

        mTitleView.setText(publishTitle);
        mContentView.setText(publish);
    }

    private void postPublish()
    {
        Toast.makeText(this, getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
    }

    private void createTestData()
    {
    }
}
