/*
 * Shows one list of addresses for the user to pick from and returns the picked one to the caller.
 * onCreate sets up the action bar and logs the launching intent. init binds the list to mDataList
 * through an AddressAdapter and sends one address request with parentId 0. The success callback
 * for that action appends each entry of the response's cityList to mDataList and refreshes the
 * adapter. A row click returns that Address as the "address" extra with RESULT_OK and closes the
 * screen.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.AddressAdapter;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.entity.Address;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressActivity extends AsyncActivity {
    protected ProgressLayout mProgressLayout;
    protected ListView mListView;
    protected RefreshAdapter<Address> mAdapter;
    /**
     * Backing list shared with the adapter. Entries are only appended, and the list has no header
     * views, so a click position indexes it directly.
     */
    protected List<Address> mDataList = new ArrayList<>();
    //==========================================================================================
    //============== life cycle ================================================================
    //==========================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) actionBar.setElevation(0);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The custom view is the layout set just above, cast to TextView, so that layout's
            // root must be a TextView.
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.choose_address));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen without setting a result, so the caller receives
                // no address.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            // The intent is only logged; no extra is read from it.
            Log.i(TAG, intent.toString());
        }
    }

    //==========================================================================================
    //============== logical implements ========================================================
    //==========================================================================================
    @Override
    protected void init() {
        super.init();
        mProgressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        mListView = (ListView) findViewById(android.R.id.list);
        // The adapter holds this same mDataList instance, so notifyDataSetChanged after appending
        // is enough to show new rows.
        mAdapter = new AddressAdapter(ChooseAddressActivity.this,mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The caller must read the chosen Address under the key "address".
                i.putExtra("address", mDataList.get(position));
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // Requested only after the adapter exists, because the success path calls
        // notifyDataSetChanged on it.
        requestListData();
    }

    public void requestListData() {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        // parentId is always "0" and no page parameters are sent, so one fixed level of addresses
        // is loaded in a single request.
        params.put("parentId", "0");
        request(R.string.action_get_address_list, params);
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
        if (R.string.action_get_address_list == actionResourceId) {
            postLoadData(response);
        }
    }

    /**
     * 加载列表更多数据后操作
     *
     * @param response
     * @throws JSONException
     */
    private void postLoadData(JSONObject response) throws JSONException {
        // optJSONArray gives null when cityList is absent or not an array. The loop is then
        // skipped, but the adapter is still notified.
        JSONArray dataJsonArray = response.optJSONArray("cityList");
        if (dataJsonArray != null && dataJsonArray.length() > 0) {
            int len = dataJsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject dataJson = dataJsonArray.getJSONObject(i);
                // Each entry needs string fields id and f_title. A missing one makes getString
                // throw out of this method, and entries added before it stay in the list.
                Address domain = new Address(dataJson.getString("id"), dataJson.getString("f_title"));
                mDataList.add(domain);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public Class<Address> domainClass() {
        return Address.class;
    }

}
