/*
 * Lists coaches and lets the user narrow them by city, genre, certification and other attributes.
 * Two refreshable views share one mDataList through separate adapters. The grid serves the initial
 * unfiltered load, and the list is used once any filter has been applied, as tracked by
 * mIsSearchMode. Both views call back into requestListData, which builds the query from the
 * current state of every filter widget and from mChooseAddress. postLoadData then appends parsed
 * Coach entries, shows the view for the current mode and ends the loading state on that same view,
 * while the city choice goes through another activity and returns in onActivityResult.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.CoachAdapter;
import com.elrinex.app.taiji.adapter.CoachAdapter2;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.widget.CoachOthersFilterWrapper;
import com.elrinex.app.taiji.widget.FilterWrapper;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.entity.Address;
import com.elrinex.app.zlsdk.widget.ChooseAddressView;
import com.elrinex.app.zlsdk.widget.RefreshGridView;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练列表页面.
 */
public class CoachActivity extends AsyncActivity implements RefreshListView.OnRequestListener, FilterWrapper.OnItemSelectedListener, CoachOthersFilterWrapper.OnConfirmListener {

    protected RefreshGridView mRefreshGridView;// 教练按网格显示
    protected RefreshListView mRefreshListView; //搜索教练时按照列表显示
    protected View mNoDataView;
    /**
     * Shared by both adapters, so the grid and the list read the same entries.
     */
    protected List<Coach> mDataList = new ArrayList<>();
    protected RefreshAdapter<Coach> mAdapter;// displayed by grid
    protected RefreshAdapter<Coach> mAdapter2;// displayed by list
    protected View mNoDataImageView;
    @Autowired(id = R.id.district_fw)
    private FilterWrapper mDistrictView;
    @Autowired(id = R.id.genre_fw)
    private FilterWrapper mGenreView;
    @Autowired(id = R.id.auth_fw)
    private FilterWrapper mAuthView;
    @Autowired(id = R.id.other_cofw)
    private CoachOthersFilterWrapper mOtherView;
    /**
     * Set from the address picker result; null means no city filter, and requestListData then
     * leaves appCity out.
     */
    private Address mChooseAddress;
    private Address[] mAddressList = null;
    /**
     * Starts false; onItemSelect, confirm and onActivityResult set it to true, and nothing in this
     * class sets it back, so later results and errors go to the list view.
     */
    private boolean mIsSearchMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach);
        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Zero elevation removes the shadow below the action bar; the call is only made from
            // API 21 up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0f);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The cast needs actionbar_title_only to have a TextView as its root view; any other
            // root throws ClassCastException here.
            TextView titleView = ((TextView) actionBar.getCustomView());
            titleView.setText(getString(R.string.channel_coach));
        }
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // Only logs the launching intent; no extras are read from it.
            Log.i(TAG, intent.toString());
        }
    }

    @Override
    protected void init() {
        super.init();
        mRefreshGridView = (RefreshGridView) findViewById(R.id.refresh_view_srl);
        mRefreshListView = (RefreshListView) findViewById(R.id.refresh_view_srl2);
        mNoDataView = findViewById(R.id.no_data_ly);
        mNoDataImageView = findViewById(R.id.no_data_iv);
        mAdapter = new CoachAdapter(this, mDataList);
        mAdapter2 = new CoachAdapter2(this, mDataList);
        mRefreshGridView.setAdapter(mAdapter);
        // Both refresh views register this activity as their request listener, so requestListData
        // serves either one, and mIsSearchMode rather than the caller decides which view gets the
        // results.
        mRefreshGridView.setOnRequestListener(this);
        mRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CoachActivity.this, CoachDetailActivity.class);
                intent.putExtra("id", mDataList.get(position).getId());
                startActivity(intent);
            }
        });

        mRefreshListView.setAdapter(mAdapter2);
        mRefreshListView.setOnRequestListener(this);
        mOtherView.setOnConfirmListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //记得position-1
                Intent intent = new Intent(CoachActivity.this, CoachDetailActivity.class);
                // List positions are one higher than the matching mDataList index, so position 3
                // opens the coach at index 2; the grid handler above uses its position unchanged.
                intent.putExtra("id", mDataList.get(position - 1).getId());
                startActivity(intent);
            }
        });

        // A retry from the empty state always reloads through the grid, whatever mIsSearchMode
        // holds.
        mNoDataImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoDataView.setVisibility(View.GONE);
                mRefreshGridView.loadWithRefresh();
            }
        });

        mDistrictView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle changes the district widget's expanded state before the picker opens;
                // onActivityResult collapses it when data comes back.
                mDistrictView.toggle();
                Intent intent = new Intent(CoachActivity.this, ChooseAddressLetterActivity.class);
                // The request code must match the case in onActivityResult, or the chosen address
                // is never applied.
                startActivityForResult(intent, ChooseAddressView.REQUEST_CHOOSE_ADDRESS);
            }
        });
        // Genre and certification selections both go to onItemSelect, and the other-filters panel
        // goes to confirm; each of these switches to list mode and reloads.
        mGenreView.setOnItemSelectedListener(this);
        mAuthView.setOnItemSelectedListener(this);
        mOtherView.setOnConfirmListener(this);

        // The first load goes through the grid while mIsSearchMode is still false.
        mRefreshGridView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {
        // The map is new on each call, so each remove in the else branches just keeps that key out
        // of the request; index 0 in any filter means no filter.
        Map<String, String> innerParams = new HashMap<String, String>();
        innerParams.put(getString(R.string.request_page), "" + page);
        innerParams.put(getString(R.string.request_size), "" + size);
        if (mChooseAddress != null) {
            innerParams.put("appCity", mChooseAddress.getId());
        } else {
            innerParams.remove("appCity");
        }
        if (mAuthView.getSelectedIndex() > 0) {
            // Certification index 1 sends renzheng "1", index 2 sends "0", and index 0 sends
            // nothing.
            innerParams.put("renzheng", mAuthView.getSelectedIndex() == 2 ? "0" : "1");
        } else {
            innerParams.remove("renzheng");
        }
        if (mGenreView.getSelectedIndex() > 0) {
            // Genre is sent as the selected label text, not as its index.
            innerParams.put("liupai", mGenreView.getSelectedText().toString());
        } else {
            innerParams.remove("liupai");
        }
        // The panel returns parallel index and text arrays; slots 0, 1 and 2 are read below as
        // sex, age and waiyu.
        int[] otherSelectedIndex = mOtherView.getSelectedIndex();
        CharSequence[] otherSelectedText = mOtherView.getSelectedTexts();
        if (otherSelectedIndex[0] > 0) {
            innerParams.put("sex", otherSelectedText[0].toString());
        } else {
            innerParams.remove("sex");
        }
        if (otherSelectedIndex[1] > 0) {
            // Age sends the entry of R.array.age2 at the selected index rather than the displayed
            // text, so index 2 sends the third string of that array.
            String[] ageValues = getResources().getStringArray(R.array.age2);
            innerParams.put("age", "" + ageValues[otherSelectedIndex[1]]);
        } else {
            innerParams.remove("age");
        }
        if (otherSelectedIndex[2] > 0) {
            // Foreign language is sent as the selected text, and "" + turns the CharSequence into
            // a String.
            innerParams.put("waiyu", "" + otherSelectedText[2]);
        } else {
            innerParams.remove("waiyu");
        }
        request(R.string.action_get_coach_list, getHttpParamWrapper(innerParams));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response)
            throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // On failure, the view that matches the current mode, not necessarily the one that asked,
        // is taken out of its loading state.
        if (mIsSearchMode)
            mRefreshListView.loadCompleteOnce();
        else
            mRefreshGridView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response)
            throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_coach_list:
                postLoadData(response);
                break;
        }
    }


    private void postLoadData(JSONObject response) throws JSONException {
        // The count is read from response_count, a different key from the response_total_count
        // used by the fragments, and getInt throws JSONException if it is missing.
        JSONArray dataJsonArray = response.optJSONArray("userjlList");
        int totalCount = response.getInt(getString(R.string.response_count));
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            // Only the view for the current mode is shown and the other is hidden, although both
            // adapters hold the same entries.
            if (mIsSearchMode) {
                mRefreshListView.setVisibility(View.VISIBLE);
                mRefreshGridView.setVisibility(View.GONE);
            } else {
                mRefreshGridView.setVisibility(View.VISIBLE);
                mRefreshListView.setVisibility(View.GONE);
            }
            int len = dataJsonArray.length();
            if (len > 0) {
                // Coach.fromJson builds each entry, which is appended after those from earlier
                // pages.
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);

                    Coach domain = Coach.fromJson(dataJson);
                    mDataList.add(domain);
                }
            } else {
                // An empty page while the total is positive calls loadComplete on the active view
                // only.
                if (mIsSearchMode)
                    mRefreshListView.loadComplete();
                else
                    mRefreshGridView.loadComplete();
            }
        } else {
            // A zero or negative total hides both views and shows the empty state, from which a
            // tap reloads through the grid.
            mRefreshGridView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Runs for every successful response, so the active view always leaves its loading state.
        if (mIsSearchMode)
            mRefreshListView.loadCompleteOnce();
        else
            mRefreshGridView.loadCompleteOnce();
    }

    /**
     * Returns Coach.class; postLoadData parses with Coach.fromJson and does not call this method.
     */
    public Class<Coach> domainClass() {
        return Coach.class;
    }

    @Override
    public void onItemSelect(int position, CharSequence text) {
        // Any genre or certification change switches to list mode and reloads. The position and
        // text passed in are not used here, because requestListData reads them back from the
        // widgets.
        mIsSearchMode = true;
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void confirm() {
        // Confirming the other-filters panel does the same, and requestListData reads its values
        // from mOtherView.
        mIsSearchMode = true;
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ChooseAddressView.REQUEST_CHOOSE_ADDRESS://地区选择回调结果处理
                // Acts only when the picker returned data. A null "geo" extra clears the city
                // filter and restores the default label, while a non-null one shows its name and
                // is sent as appCity.
                if (data != null) {
                    mChooseAddress = data.getParcelableExtra("geo");
                    if (mChooseAddress != null) {
                        mDistrictView.setText(mChooseAddress.getName());
                    } else {
                        mDistrictView.setText(getString(R.string.city));
                    }
                    mDistrictView.collapse();
                    mIsSearchMode = true;
                    mRefreshListView.loadWithRefresh();
                }
                break;
        }
        // The base class still receives every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createTestData() {
        for (int i = 0; i < 10; i++) {
            Coach domain = new Coach();
            domain.setAvatar("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=542684198,3089265521&fm=116&gp=0.jpg");
            domain.setName("姓名" + i);
            domain.setGenre("陈式");
            domain.setTeachAge(5);
            domain.setClickCount(263);
            domain.setDistrict("上海");
            domain.setEvaluation("4.5");
            mDataList.add(domain);
        }
        mAdapter.notifyDataSetChanged();
    }
}
