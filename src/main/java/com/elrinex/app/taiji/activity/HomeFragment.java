/*
 * HomeFragment is the home tab: a banner carousel plus grids of recommended clubs and coaches,
 * with links to list, detail and mall screens. init binds adapters to two lists and sends three
 * requests: banners, 4 clubs and 8 coaches. The same three requests are sent again on
 * swipe-to-refresh. Replies come through onPostRequestSuccess, which routes each one by action id
 * to a parser. The club and coach parsers refill the lists and notify the adapters. A login result
 * with the VIP request code, forwarded from the host activity, opens the VIP screen.
 */
package com.elrinex.app.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.activity.base.AuthFragment;
import com.elrinex.app.taiji.adapter.AdviceClubAdapter;
import com.elrinex.app.taiji.adapter.AdviceCoachAdapter;
import com.elrinex.app.taiji.entity.Club;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.widget.CarouselView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends AuthFragment {


    /**
     * Banner image URLs; replaced as a whole on each non-empty reply.
     */
    private List<String> mCarouselInfoList = null;

    /**
     * The club adapter holds this very list, so it must be cleared and refilled in place, never
     * reassigned, for the grid to see updates.
     */
    private List<Club> mClubList = null;

    /**
     * Same in-place rule as the club list, for the coach adapter.
     */
    private List<Coach> mCoachList = null;

    @Autowired(id= R.id.carousel)
    private  CarouselView mCarouselView;

    @Autowired(id= R.id.club_gv)
    private GridView mClubGridView;

    @Autowired(id= R.id.coach_gv)
    private GridView mCoachGridView;

    @Autowired(id = R.id.more_tv)
    private View mClubMoreView;

    @Autowired(id = R.id.coach_more_tv)
    private View mCoachMoreView;

    /**
     * Request code whose RESULT_OK leads to goVipModel.
     */
    private static final int LOGIN_FROM_VIP = 0x4001;

    private RefreshAdapter<Club> mClubAdapter = null;

    private RefreshAdapter<Coach> mCoachAdapter = null;

    @Autowired(id = R.id.club_tv)
    private TextView mClubView;

    @Autowired(id = R.id.host_tv)
    private TextView mCoachView;

    @Autowired(id = R.id.vip_tv)
    private TextView mVipView;

    @Autowired(id = R.id.mall_tv)
    private TextView mMallView;

    private SwipeRefreshLayout mRefreshLayout;

    private Club mQueryClub;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Kept outside the annotated fields because it is looked up by hand from the inflated
        // view.
        mRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        return contentView;
    }

    @Override
    protected void init() {
        super.init();
        mClubList = new ArrayList<>();
        mCoachList = new ArrayList<>();
        // Adapters are built over the lists created just above.
        mClubAdapter = new AdviceClubAdapter(getContext(), mClubList);
        mCoachAdapter = new AdviceCoachAdapter(getContext(), mCoachList);
        mClubGridView.setAdapter(mClubAdapter);
        mCoachGridView.setAdapter(mCoachAdapter);
        mClubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClubActivity.class);
                startActivity(intent);
            }
        });
        mCoachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CoachActivity.class);
                startActivity(intent);
            }
        });
        // The VIP entry only shows a "developing" toast.
        mVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.this_function_is_developing, Toast.LENGTH_LONG).show();
            }
        });
        mMallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TaijiMallActivity.class);
                startActivity(intent);
            }
        });
        mClubMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClubActivity.class);
                startActivity(intent);
            }
        });
        mCoachMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CoachActivity.class);
                startActivity(intent);
            }
        });
        mClubGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), ClubDetailActivity.class);
                // The club id is passed as a String made by string concatenation; the coach
                // handler below passes getId() unchanged.
                i.putExtra("id", "" + mClubList.get(position).getId());
                startActivity(i);
            }
        });
        mCoachGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mCoachList!=null){
                    Coach item = mCoachList.get(position);
                    Intent i = new Intent(getActivity(), CoachDetailActivity.class);
                    i.putExtra("id", item.getId());
                    startActivity(i);
                }
            }
        });

        // A pull repeats the three initial requests; the spinner is stopped in
        // onPostRequestSuccess.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestCarouselData();
                requestClubInfo();
                requestCoachInfo();
            }
        });
        requestCarouselData();
        requestClubInfo();
        requestCoachInfo();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    private void requestCarouselData(){
        request(R.string.action_get_marquee, getHttpParamWrapper(null));
    }

    /**
     * 请求社团信息，取前4条来显示
     */
    private void requestClubInfo() {
        Map<String, String> params = new HashMap<>();
        // The server is asked for 4 clubs.
        params.put("count", "4");
        request(R.string.action_get_club_for_main_page, getHttpParamWrapper(params));
    }

    /**
     * 请求教练信息，取前8条来显示
     */
    private void requestCoachInfo() {
        Map<String, String> params = new HashMap<>();
        // The server is asked for 8 coaches.
        params.put("count", "8");
        request(R.string.action_get_coach_for_main_page, getHttpParamWrapper(params));
    }


    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // The spinner stops on the first successful reply of the three, without waiting for the
        // other two.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        switch (actionResourceId) {
            case R.string.action_get_club_for_main_page: {
                processGetClubInfo(response);
                break;
            }
            case R.string.action_get_coach_for_main_page: {
                processGetCoachInfo(response);
                break;
            }
            case R.string.action_get_marquee:{
                processGetCarouselData(response);
                break;
            }
        }
    }

    private void processGetCarouselData(final JSONObject response) throws JSONException{
        // getJSONArray throws JSONException when "marquees" is missing.
        JSONArray resultArray = response.getJSONArray("marquees");
        int len = resultArray.length();
        if(resultArray!=null && len!=0){
            mCarouselInfoList = new ArrayList<>(len);
            int N = resultArray.length();
            for(int i=0; i<N; i++){
                String url = resultArray.getString(i);
                if(url!=null){
                    // Removes every backslash-slash pair from the URL.
                    mCarouselInfoList.add(url.replace("\\/", ""));
                }
            }
        }
        // An empty reply leaves the carousel showing its earlier images.
        if (len != 0) {
            mCarouselView.setImageUrl(mCarouselInfoList);
            mCarouselView.loop();
        }
    }
    private void processGetClubInfo(JSONObject response)
            throws JSONException {
        // The list is cleared before parsing, so a missing "clubs" key leaves the grid data empty.
        // The adapter is not notified in that case, because the exception skips the call at the
        // end.
        mClubList.clear();
        JSONArray resultArray = response.getJSONArray("clubs");
        if (resultArray.length() > 0) {
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject domainJson = resultArray.getJSONObject(i);
                Club obj = Club.fromJson(domainJson);
                mClubList.add(obj);
            }
        }
        // Tells the grid the shared list changed.
        mClubAdapter.notifyDataSetChanged();
    }

    private void processGetCoachInfo(JSONObject response) throws JSONException {
        mCoachList.clear();
        // As with clubs, the list is already cleared when this throws on a missing key.
        JSONArray resultArray = response.getJSONArray("coaches");
        if (resultArray.length() > 0) {
            for (int i = 0; i < resultArray.length(); i++) {
                Coach obj = Coach.fromJson(resultArray.getJSONObject(i));
                mCoachList.add(obj);
            }
        }
        mCoachAdapter.notifyDataSetChanged();
    }

    private void goVipModel() {
        Intent i = new Intent(getContext(), VStudentActivity.class);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks the result before calling super.
        if (Activity.RESULT_OK == resultCode && requestCode == LOGIN_FROM_VIP) {
            goVipModel();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createTestData() {
        for (int i = 0; i < 10; i++) {
            Coach domain = new Coach();
            domain.setAvatar("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=542684198,3089265521&fm=116&gp=0.jpg");
            domain.setName("姓名" + i);
            mCoachList.add(domain);
        }
        mCoachAdapter.notifyDataSetChanged();
    }

}
