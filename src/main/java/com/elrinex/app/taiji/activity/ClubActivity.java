/*
 * Shows a paged grid of clubs that can be filtered by city, certification and genre. The
 * RefreshGridView drives loading: for each load it calls requestListData with a page and size, and
 * the request is built from the current filter state plus the offline flag taken from the
 * launching intent. Results for the club-list action are appended to mDataList; when the response
 * count is zero, the empty view is shown instead. Errors and empty pages each end the load on the
 * grid. A filter change, a city returned from ChooseAddressLetterActivity, or a tap on the empty
 * image each starts a new load through loadWithRefresh.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.ClubAdapter;
import com.elrinex.app.taiji.entity.Club;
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

public class ClubActivity extends AsyncActivity implements RefreshListView.OnRequestListener
        , FilterWrapper.OnItemSelectedListener {
    /**
     * Intent extra read as a boolean, false when absent, and sent as the "offline" parameter.
     */
    public static final String PARAM_IS_OFFLINE = "isoffline";
    private List<Club> mDataList = new ArrayList<>();
    private RefreshGridView mRefreshListView;
    private RefreshAdapter<Club> mAdapter;
    private View mNoDataView;
    private View mNoDataImageView;
    @Autowired(id = R.id.auth_fw)
    private FilterWrapper mAuthView;
    @Autowired(id = R.id.district_fw)
    private FilterWrapper mDistrictView;

    @Autowired(id = R.id.genre_fw)
    private FilterWrapper mGenreView;
    /**
     * City returned by ChooseAddressLetterActivity; null means no appCity filter is sent.
     */
    private Address mChooseAddress;
    private boolean mIsOffline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);
        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) actionBar.setElevation(0);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.actionBackground));
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.channel_club));
        }
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mIsOffline = intent.getBooleanExtra(PARAM_IS_OFFLINE, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
        mRefreshListView = (RefreshGridView) findViewById(R.id.refresh_view_srl);
        mNoDataView = findViewById(R.id.no_data_ly);
        mNoDataImageView = findViewById(R.id.no_data_iv);
        mAdapter = new ClubAdapter(ClubActivity.this, mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ClubActivity.this, ClubDetailActivity.class);
                // The detail screen gets only the club's id, under the extra "id".
                intent.putExtra("id", mDataList.get(position).getId());
                startActivity(intent);
            }
        });

        mNoDataImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view is hidden before reloading; postLoadData shows it again if the
                // count is still zero.
                mNoDataView.setVisibility(View.GONE);
                mRefreshListView.loadWithRefresh();
            }
        });
        mDistrictView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district filter is toggled here and collapsed again in onActivityResult once
                // a result arrives.
                mDistrictView.toggle();
                Intent intent = new Intent(ClubActivity.this, ChooseAddressLetterActivity.class);
                // The request code must match the case in onActivityResult.
                startActivityForResult(intent, ChooseAddressView.REQUEST_CHOOSE_ADDRESS);
            }
        });
        mGenreView.setOnItemSelectedListener(this);
        mAuthView.setOnItemSelectedListener(this);
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put(getString(R.string.request_page), "" + page);
        innerParams.put(getString(R.string.request_size), "" + size);

        if (mChooseAddress != null) {
            innerParams.put("appCity", mChooseAddress.getId());
        } else {
            innerParams.remove("appCity");
        }

        // Index 0 sends no renzheng filter, index 2 sends "0", and any other positive index sends
        // "1". For example, index 1 sends "1".
        if (mAuthView.getSelectedIndex() > 0) {
            innerParams.put("renzheng", mAuthView.getSelectedIndex() == 2 ? "0" : "1");
        } else {
            innerParams.remove("renzheng");
        }

        if (mGenreView.getSelectedIndex() > 0) {
            // The genre is sent as the selected option's text, not its index.
            innerParams.put("liupai", mGenreView.getSelectedText().toString());
        } else {
            innerParams.remove("liupai");
        }

        // The boolean is concatenated to a string, so "true" or "false" is sent.
        innerParams.put("offline", mIsOffline + "");

        // Unlike the address screens, these parameters are passed through getHttpParamWrapper
        // before the request.
        request(R.string.action_get_club_list, getHttpParamWrapper(innerParams));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Ends the grid's current load even though the request failed.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_club_list:
                postLoadData(response);
                break;
        }
    }

    /**
     * 加载列表更多数据后操作
     *
     * @param response
     * @throws JSONException
     */
    private void postLoadData(JSONObject response) throws JSONException {
        JSONArray dataJsonArray = response.optJSONArray("userhgList");
        // getInt throws JSONException if the count field is missing, before any row is read.
        int totalCount = response.getInt(getString(R.string.response_count));


        // A positive total count means rows may be present. A page with rows finishes with
        // loadCompleteOnce, while an empty page finishes with loadComplete.
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Club domain = Club.fromJson(dataJson);
                    // Rows are appended; this method never clears mDataList.
                    mDataList.add(domain);
                }
                mRefreshListView.loadCompleteOnce();
            } else {
                mRefreshListView.loadComplete();
            }
        } else {

            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
            mRefreshListView.loadCompleteOnce();
        }
    }

    @Override
    public void onItemSelect(int position, CharSequence text) {
        // Any selection in the genre or certification filter reloads; the position and text are
        // read back from the views in requestListData.
        mRefreshListView.loadWithRefresh();
    }

    public Class<Club> domainClass() {
        return Club.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ChooseAddressView.REQUEST_CHOOSE_ADDRESS:
                // resultCode is not checked, only whether data is present. The system back button
                // returns no data, so the current city is kept, while the chooser's up arrow
                // returns an empty intent, which clears the city.
                if (data != null) {
                    mChooseAddress = data.getParcelableExtra(ChooseAddressLetterActivity.INTENT_LABEL_GEO);
                    if (mChooseAddress != null) {
                        mDistrictView.setText(mChooseAddress.getName());
                    } else {
                        mDistrictView.setText(getString(R.string.city));
                    }
                    mDistrictView.collapse();
                    mRefreshListView.loadWithRefresh();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends ten sample clubs with fixed fields, where phone numbers differ only in the final
     * digit 0 to 9, and refreshes the adapter.
     */
    private void createTestData() {
        int count = 10;
        for (int i = 0; i < count; i++) {
            Club domain = new Club();
            domain.setImage("http://b.hiphotos.baidu.com/lbc/w%3D448%3Bq%3D90/sign=a2cf4d5534d12f2ece05af6477f9a45f/a50f4bfbfbedab64da6c6142f536afc379311e11.jpg");
            domain.setName("示例太极拳馆...");
            domain.setGenre("陈式");
            domain.setDistrict("青岛");
            domain.setTel("400 0000 00" + i);
            mDataList.add(domain);
        }
        mAdapter.notifyDataSetChanged();
    }

}
