/*
 * Lets the user pick a city from a list of cities grouped under letter rows, from a grid of hot
 * cities, or from search results, and returns it to the caller. init wires the views, fills the
 * hot-city grid from a string array and requests the full city list; each change of the search
 * text requests again with a keyword. Every successful response rebuilds two lists in place:
 * mGeoNameList, with letter rows interleaved among city names, and mListSectionPos, which holds
 * the positions of those letter rows. The adapter and the index bar both read these lists. Parsed
 * cities are also stored by name in the shared MyApplication.CITY_COLLECTION and in mHotCityMap,
 * which the two click handlers use to turn a tapped name into an Address.
 */
package com.elrinex.app.taiji.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.app.taiji.MyApplication;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.widget.listviewfilter.IndexBarView;
import com.elrinex.app.taiji.widget.listviewfilter.PinnedHeaderAdapter;
import com.elrinex.app.taiji.widget.listviewfilter.PinnedHeaderListView;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.entity.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressLetterActivity extends AsyncActivity {
    /**
     * Extra key under which the chosen Address is returned; ClubActivity reads the result with
     * this key.
     */
    public static final String INTENT_LABEL_GEO = "geo";
    @Autowired(id = android.R.id.list)
    private PinnedHeaderListView mListView;
    private PinnedHeaderAdapter mListAdapter;
    private SearchView mSearchView;
    private GridView mHotGridView;
    private BaseAdapter mGridAdapter;
    /**
     * Hot city names in grid order, so a grid position indexes this list.
     */
    private List<String> mHotCityNameList = new ArrayList<>();
    /**
     * Maps each hot city name to its Address. Values stay null until a list response contains a
     * city with that name.
     */
    private Map<String, Address> mHotCityMap = new HashMap<>();

    /**
     * Cities of the latest response in response order, without letter rows.
     */
    private ArrayList<Address> mGeoList = new ArrayList<>();
    /**
     * Rows shown by the list: letter rows and city names interleaved, in response order.
     */
    private ArrayList<String> mGeoNameList = new ArrayList<String>();
    /**
     * Index in mGeoNameList of each letter row, one per section.
     */
    private ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();

    private TextView mActionTitleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address_letter);
    }

    @Override
    protected void init() {
        super.init();

        setupActionBar();

        setupViews();

        setupHotCity();

        // A null keyword adds no keyword parameter, so the first request loads the full list.
        requestCityList(null);
    }

    private void setupViews() {

        View headerView = LayoutInflater.from(this).inflate(R.layout.header_choose_address_letter, null);
        mHotGridView = (GridView) headerView.findViewById(R.id.hot_city_gv);
        // The adapter keeps these list references, and postRequestList clears and refills them in
        // place, so these list objects must not be replaced with new ones.
        mListAdapter = new PinnedHeaderAdapter(this, mListView, mGeoNameList, mListSectionPos);

        // The header holds the hot cities' grid and is no item of the list.
        mListView.addHeaderView(headerView, null, false);
        mListView.setAdapter(mListAdapter);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /*Set the pinnedheader view.*/
        View pinnedHeaderView = inflater.inflate(R.layout.section_row_view, mListView, false);
        mListView.setPinnedHeaderView(pinnedHeaderView);
        /*Set the indexbar view*/
        IndexBarView indexBarView = (IndexBarView) findViewById(R.id.index_bar);
        // The index bar reads the same two lists as the adapter, so both stay in step after each
        // rebuild.
        indexBarView.setData(mListView, mGeoNameList, mListSectionPos);
        mListView.setIndexBarView(indexBarView);
        // The adapter also receives the list's scroll events.
        mListView.setOnScrollListener(mListAdapter);

        mHotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mHotCityNameList.get(position);
                // The entry stays null until a list response contains a city with this exact name.
                // Until then, the tap chooses nothing.
                if (mHotCityMap.get(name) != null) {
                    afterChosen(mHotCityMap.get(name));
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts the header view, so the header count is subtracted to
                // index mGeoNameList. A letter row is not a key in CITY_COLLECTION unless a city
                // has the same name, so it yields null and chooses nothing.
                Address geo = MyApplication.CITY_COLLECTION.get(mGeoNameList.get(position - mListView.getHeaderViewsCount()));
                if (geo != null) {
                    afterChosen(geo);
                }
            }
        });
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.choose_city));
            mActionTitleView = titleView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_address, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView)
                menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change requests again, including clearing the text. An empty query sends
                // no keyword and restores the full list. Returning false keeps the default
                // handling.
                requestCityList(newText);
                return false;
            }
        });
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.ic_search2);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.light_black));
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.lightGray));
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActionTitleView != null) {
                    // The flag starts true, so the first tap on the search icon hides the title,
                    // the next tap shows it again, and so on alternately.
                    if(mShouldActionTitleShow) {
                        mActionTitleView.setVisibility(View.GONE);
                        mShouldActionTitleShow = false;
                    } else {
                        mActionTitleView.setVisibility(View.VISIBLE);
                        mShouldActionTitleShow = true;
                    }
                }
            }
        });
        mSearchView = searchView;
        return true;
    }

    private void setupHotCity() {
        String[] hotCities = getResources().getStringArray(R.array.hot_city);
        mGridAdapter = new ArrayAdapter<String>(this, R.layout.listitem_hot_city, R.id.item_tv, hotCities);
        mHotGridView.setAdapter(mGridAdapter);

        for (String name : hotCities) {
            // The null placeholders make every hot name a key, so postRequestList can use
            // containsKey to fill only these entries.
            mHotCityMap.put(name, null);
            mHotCityNameList.add(name);
        }
    }

    private void requestCityList(String keyword) {
        // The shared map is created before the first response can write to it. Entries from
        // earlier responses, including keyword searches, are not removed here.
        if (MyApplication.CITY_COLLECTION == null)
            MyApplication.CITY_COLLECTION = new HashMap<String, Address>();
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        request(R.string.action_get_address_list_with_letter, params);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            // Responses for any other action are ignored.
            case R.string.action_get_address_list_with_letter:
                postRequestList(response);
                break;
        }
    }

    private boolean mShouldActionTitleShow = true;
    private String preSortAlpha = "";

    private void postRequestList(JSONObject response) throws JSONException {

        try {
            // getJSONArray throws when cityList is missing. The catch below then prints the trace,
            // and the lists keep their previous content.
            JSONArray datasJson = response.getJSONArray("cityList");
            if (datasJson != null) {
                mGeoNameList.clear();
                mGeoList.clear();
                mListSectionPos.clear();
                // Resetting to the empty string makes the first city of every response open a new
                // section.
                preSortAlpha = "";
                for (int i = 0; i < datasJson.length(); i++) {
                    Address geo = Address.fromJson(datasJson.getJSONObject(i));
                    String geoName = geo.getName();
                    String firstAlpha = geo.getLetter();
                    // A letter row is added whenever a city's letter differs from the previous
                    // city's. For cities X1 and X2 with letter X, then Y1 with letter Y,
                    // mGeoNameList becomes [X, X1, X2, Y, Y1] and mListSectionPos becomes [0, 3].
                    if (!preSortAlpha.equals(firstAlpha)) {
                        mGeoNameList.add(firstAlpha);
                        mListSectionPos.add(mGeoNameList.indexOf(firstAlpha));
                        preSortAlpha = firstAlpha;
                    }
                    mGeoNameList.add(geoName);
                    mGeoList.add(geo);
                    // Keyed by name, so when two cities share a name only the later one is
                    // reachable from a list click.
                    MyApplication.CITY_COLLECTION.put(geoName, geo);
                    if (mHotCityMap.containsKey(geoName)) {
                        mHotCityMap.put(geoName, geo);
                    }
                }
                // Notified once, after both lists are fully rebuilt.
                mListAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void afterChosen(Address geo) {
        Intent i = new Intent();
        // Sent with RESULT_OK under INTENT_LABEL_GEO, after which the screen closes.
        i.putExtra(INTENT_LABEL_GEO, geo);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow also reports RESULT_OK, but the intent has no geo extra.
                // ClubActivity treats that as no city chosen and resets its district label.
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
