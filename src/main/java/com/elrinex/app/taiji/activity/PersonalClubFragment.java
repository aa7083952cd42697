/*
 * Displays the profile returned by the get-user action as a Club: its image, district and phone go
 * into three views, and its name becomes the host activity's title. Each time the fragment
 * resumes, requestDetail asks the AsyncFragment base to run that action with no extra parameters.
 * The base passes the response to onPostRequestSuccess with the action's string id. That method
 * routes it to postGetDetail, which parses the "user" object and hands the result to
 * processDataWithObj. The three view fields are used there without null checks, so they must be
 * bound before any response arrives.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Club;
import com.elrinex.app.taiji.interfaces.OnSetActionBarCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalClubFragment extends AsyncFragment

{
    /**
     * Filled by the Autowired annotation from the view with this id; nothing in this class assigns
     * it.
     */
    @Autowired(id = R.id.avatar_iv)
    private ImageView mAvatarView;
    @Autowired(id = R.id.phone_tv)
    private TextView mPhoneView;
    @Autowired(id = R.id.district_tv)
    private TextView mDistrictView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    protected void init() {
        super.init();
        setupActionBar();

    }

    private void setupActionBar()
    {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting here, rather than in init, reloads the profile each time the fragment returns
        // to the foreground.
        requestDetail();
    }

    private void requestDetail()
    {
        // A null parameter map sends the action without extra fields; the action id comes back to
        // onPostRequestSuccess and selects the handler.
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    private boolean checkBeforeRequest()
    {
        return true;
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response)
            throws JSONException
    {
        // Only the get-user action is handled; responses for any other action id are ignored.
        switch (actionResourceId)
        {
            case R.string.action_get_user:
                postGetDetail(response);
                break;
        }
    }

    private void postGetDetail(JSONObject response) throws JSONException
    {
        // getJSONObject throws JSONException when "user" is missing or not an object, and that
        // exception leaves through onPostRequestSuccess.
        JSONObject dataJson = response.getJSONObject("user");
        Club obj = Club.fromJson(dataJson);
        processDataWithObj(obj);
    }

    private void processDataWithObj(Club obj) {

        // A null parse result becomes a ParseException with the localized parse-error text instead
        // of leaving the views unchanged.
        if (obj == null) throw new ParseException(getString(R.string.error_parse_data));

        // Uri.parse throws NullPointerException if getImage returns null.
        mAvatarView.setImageURI(Uri.parse(obj.getImage()));
        mDistrictView.setText(obj.getDistrict());
        mPhoneView.setText(obj.getTel());

        // The title is set only when the host implements OnSetActionBarCallBack; a detached
        // fragment has a null activity, so the check fails and the step is skipped.
        if (getActivity() instanceof OnSetActionBarCallBack)
        {
            ((OnSetActionBarCallBack) getActivity()).setActionBarTitle(obj.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code -1 triggers a reload; every other code is ignored.
        if (requestCode == -1)
        {
            requestDetail();
        }
    }


}
