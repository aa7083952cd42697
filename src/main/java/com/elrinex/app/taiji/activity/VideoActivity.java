/*
 * Shows a paged list of videos fetched over the network, with the first video of a fresh load
 * shown in a header view above the list. RefreshListView calls requestListData with a page and
 * size, and the base activity sends the request. onPostRequestSuccess passes the video-list
 * response to postLoadData, which fills the header and mDataList and then ends the list's loading
 * state. Tapping a row or the header image sends a VIEW intent for that video's URL. An empty
 * result shows a no-data view, and tapping its image starts a fresh load. init uses
 * headerVideoSdv, which ButterKnife.bind sets in onCreate.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.VideoAdapter;
import com.elrinex.app.taiji.entity.Video;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.ProgressLayout;
import com.elrinex.app.zlsdk.widget.RefreshListView;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists videos page by page through RefreshListView. The first entry of the first page goes into
 * the header view above the list, not into mDataList.
 */
public class VideoActivity extends AsyncActivity implements RefreshListView.OnRequestListener {

    /**
     * Filled by the generated ViewBinder; a tap on it plays mHeadVideo.
     */
    @Bind(R.id.header_video_sdv)
    SimpleDraweeView headerVideoSdv;
    @Bind(R.id.header_name_tv)
    BaseTextView headerNameTv;

    /**
     * Holds every loaded video except the header one; row clicks index into it.
     */
    protected List<Video> mDataList = new ArrayList<Video>();
    protected RefreshAdapter<Video> mAdapter;

    protected ProgressLayout mProgressLayout;

    protected RefreshListView mRefreshListView;

    protected View mNoDataView;
    protected View mNoDataImageView;
    /**
     * Set from the first entry of a load that starts with mDataList empty, and null until then, so
     * a header tap before any data does nothing.
     */
    private Video mHeadVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bind, because bind finds the @Bind views inside it.
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);

        setupActionBar();
        populateIntentValue();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // Shows only the custom title layout and the up arrow, without the default title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.actionBackground));
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.net_video));
        }
    }

    /**
     * Only logs the launching intent; no extras are read.
     */
    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            Log.i(TAG, intent.toString());
        }
    }


    @Override
    protected void init() {
        super.init();
        mProgressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        mRefreshListView = (RefreshListView) findViewById(R.id.refresh_view_srl);
        mNoDataView = findViewById(R.id.no_data_ly);
        mNoDataImageView = findViewById(R.id.no_data_iv);

        mAdapter = new VideoAdapter(this, mDataList);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is shifted down by one to reach mDataList, e.g. position 1 maps to
                // element 0.
                playVideo(mDataList.get(position - 1).getUrl());
            }
        });

        mNoDataImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the no-data view, then reloads from the first page.
                mNoDataView.setVisibility(View.GONE);
                mRefreshListView.loadWithRefresh();
            }
        });

        headerVideoSdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeadVideo != null) {
                    playVideo(mHeadVideo.getUrl());
                }
            }
        });

        // Starts the first load as soon as the listeners are in place.
        mRefreshListView.loadWithRefresh();

    }

    /**
     * Called by RefreshListView; page and size go as strings under keys from string resources.
     */
    @Override
    public void requestListData(int page, int size) {
        Map<String, String> innerParams = new HashMap<String, String>();
        innerParams.put(getString(R.string.request_page), page + "");
        innerParams.put(getString(R.string.request_size), size + "");
        // The action id passed here is the one onPostRequestSuccess switches on.
        request(R.string.action_get_video_list, getHttpParamWrapper(innerParams));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Ends the list's loading state on failure too, as postLoadData does after success.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the video-list action is handled; any other id is ignored.
        switch (actionResourceId) {
            case R.string.action_get_video_list:
                postLoadData(response);
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // Videos arrive under "vipVideoList". The total comes from the response_count key, and
        // getInt throws JSONException if that key is absent.
        JSONArray dataJsonArray = response.optJSONArray("vipVideoList");
        int totalCount = response.getInt(getString(R.string.response_count));
        // A positive total shows the list; zero or less hides it and shows the no-data view.
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            int len = dataJsonArray.length();
            if (len > 0) {
                // the first video of the first page is shown in the header, the rest go to the list
                // (a reload from the first page has cleared it)
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    Video domain = JsonConvertor.fromJson(dataJson, domainClass());
                    // Example: a first page of 10 entries with mDataList empty puts entry 0 in the
                    // header and 9 into the list, and later pages add all their entries. If the
                    // first page holds a single video, mDataList stays empty, so the next page's
                    // first entry takes the header.
                    if (i == 0 && mDataList.isEmpty()) {
                        // The thumbnail is set only for a real URL; the name and mHeadVideo are
                        // set either way.
                        if (StringUtil.isRealUrl(domain.getThumb())) {
                            headerVideoSdv.setImageURI(Uri.parse(domain.getThumb()));
                        }
                        headerNameTv.setText(domain.getName());
                        mHeadVideo = domain;
                    } else {
                        mDataList.add(domain);
                    }
                }
            } else {
                // An empty page while the total is positive calls loadComplete, apart from the
                // loadCompleteOnce that ends every pass.
                mRefreshListView.loadComplete();
            }

        } else {
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Runs on every path, the no-data case included.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * Opens the URL with any app that plays video/mp4, or shows a toast when the URL is not a real
     * one.
     */
    private void playVideo(String url) {
        if (StringUtil.isRealUrl(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // setDataAndType sets the URI and MIME type together. If no activity handles the
            // intent, startActivity throws ActivityNotFoundException.
            intent.setDataAndType(uri,"video/mp4");
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.no_video), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells JsonConvertor which class to build from each entry of the response.
     */
    public Class<Video> domainClass() {
        return Video.class;
    }

    /**
     * Hides the progress bar, adds three fixed sample videos to mDataList and refreshes the
     * adapter, without any request.
     */
    private void createTestData() {
        mProgressLayout.setProgressBarVisible(false);
        Video domain = null;
        for (int i = 0; i < 3; i++) {
            domain = new Video();
            domain.setUrl("http://media.example/anim_page_transformer_zoomout.mp4");
            domain.setThumb("http://img3.imgtn.bdimg.com/it/u=493490682,2059675917&fm=21&gp=0.jpg");
            domain.setName("太极视频" + i);
            mDataList.add(domain);
        }

        mAdapter.notifyDataSetChanged();
    }




}
