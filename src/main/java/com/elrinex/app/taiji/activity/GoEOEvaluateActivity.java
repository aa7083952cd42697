/*
 * Lets a student rate the other party of an order with a star count and text, then opens the
 * evaluation list. The Order arrives as a Parcelable extra under ARG_PARAM1 and is read in
 * onCreate, before the layout is set. init then fills the avatar and name from it, so the extra
 * has to be present by then. The submit menu item posts the order id, star count and text wrapped
 * by getHttpParamWrapper. The success callback, matched by the same resource id, starts
 * EvaluationListActivity.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Order;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.taiji.widget.StarView;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoEOEvaluateActivity extends AsyncActivity {

    /**
     * Extra key under which callers must put the Parcelable Order.
     */
    public static final String ARG_PARAM1 = "param1";

    @Autowired(id = R.id.avatar_iv)
    private ImageView mAvatarView;
    @Autowired(id = R.id.name_tv)
    private TextView mNameView;
    @Autowired(id = R.id.star_view)
    private StarView mStarView;
    @Autowired(id = R.id.content_et)
    private EditText mContentView;
    private Order mParamOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateIntentValue();
        setupActionBar();
        setContentView(R.layout.activity_go_eo_evaluate);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.evaluate_order));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submit entry is added as a submenu item and then looked up by id, so that it can be
        // forced onto the action bar as a visible button.
        menu.addSubMenu(Menu.NONE, R.id.action_submit, Menu.NONE, R.string.submit);
        MenuItem actionItem = menu.findItem(R.id.action_submit);
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mParamOrder = intent.getParcelableExtra(ARG_PARAM1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and submit sends the evaluation. Both still fall through to the
        // superclass handler, whose return value is passed on.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_submit:
                requestEvaluate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
        attachData();
    }

    private void attachData() {
        // The avatar is set only when the picture string passes StringUtils.isUri. Otherwise the
        // layout's default image stays.
        if (StringUtils.isUri(mParamOrder.getToUserPic())) {
            mAvatarView.setImageURI(Uri.parse(mParamOrder.getToUserPic()));
        }
        mNameView.setText(mParamOrder.getToUserName());
    }

    private void createTestData() {

    }

    private void requestEvaluate() {
        Map<String, String> params = new HashMap<>();
        params.put("expOrderId", "" + mParamOrder.getId());
        // Star count and order id become strings by concatenation, so three selected stars are
        // sent as "3".
        params.put("stars", "" + mStarView.getSelectedStarCount());
        params.put("content", mContentView.getText().toString());
        request(R.string.action_add_evaluation, getHttpParamWrapper(params));
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject object) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_add_evaluation:
                postEvaluate(object);
                break;
        }
    }

    private void postEvaluate(JSONObject object) {
        Intent intent = new Intent(this, EvaluationListActivity.class);
        // The list is opened for the stored user with Identity.Student as the type, whatever the
        // current user's type is. The keys are the literals param1 and param2.
        intent.putExtra("param1", getStoredUserId());
        intent.putExtra("param2", Identity.Student.getValue());
        startActivity(intent);
    }

    private boolean checkBeforeRequest() {
        return true;
    }


}
