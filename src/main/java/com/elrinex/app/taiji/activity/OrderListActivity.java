/*
 * Shows orders in a paged list built on RefreshListView. The widget calls requestListData with a
 * page and size, the base AsyncActivity sends the order-list request, and onPostRequestSuccess
 * hands the JSON to postLoadData. postLoadData turns each entry into an Order and appends it to
 * mDataList, the list the adapter displays. A reload is started on each onResume and when the
 * no-data image is tapped. Row buttons come back through onClick with an operation code that opens
 * the pay, evaluate or detail screen; payment is started for a result under REQUEST_PAY.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.OrderAdapter;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Order;
import com.elrinex.app.taiji.interfaces.OnAdapterButtonClickCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.adapter.RefreshAdapter;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：订单列表 <br/>
 */
public class OrderListActivity extends AsyncActivity implements RefreshListView.OnRequestListener,OnAdapterButtonClickCallBack {
    /***************************************************协议请求运单编号**************************************************/

    private static final int REQUEST_PAY = 0x1001;

    /**
     * Paged list widget that drives loading through requestListData; it is given loadCompleteOnce
     * after every handled response, success or error.
     */
    protected RefreshListView mRefreshListView;
    protected RefreshAdapter<Order> mAdapter;
    /**
     * Shown in place of the list when the server reports a total count of zero, and hidden again
     * before a retry.
     */
    protected View mNoDataView;


    /**
     * Passed to OrderAdapter in init and filled by postLoadData; onClick reads rows from it by
     * position, so its order must match the rows on screen.
     */
    protected List<Order> mDataList = new ArrayList<>();

    /**
     * May be absent from the layout, which is why init checks it for null before attaching the
     * retry listener.
     */
    protected View mNoDataImageView;


    /**************************************************Kernel************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setupActionBar();
        // Only logs the launching intent; this screen reads no extras.
        populateIntentValue();
    }

    // 动作条设置
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            // The cast requires the root view of actionbar_title_only to be a TextView.
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.my_order));
        }
    }

    /**
     * 功能：初始化传递过来的参数 <br/>
     */
    private void populateIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            Log.i(TAG, intent.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; every item still goes on to the superclass.
        switch (item.getItemId()) {
            // 返回
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*************************************************Business************************************************************/


    @Override
    protected void init() {
        super.init();
        mRefreshListView = (RefreshListView) findViewById(R.id.refresh_view_srl);
        mNoDataView = findViewById(R.id.no_data_ly);
        mNoDataImageView = findViewById(R.id.no_data_iv);

        // The adapter gets this activity, which implements OnAdapterButtonClickCallBack, along
        // with the shared mDataList.
        mAdapter = new OrderAdapter(this, mDataList);
        mRefreshListView.setAdapter(mAdapter);
        // From here on the widget asks for each page through requestListData.
        mRefreshListView.setOnRequestListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The no-data view is hidden before reloading; if the reply again reports zero
                    // orders, postLoadData shows it again.
                    mNoDataView.setVisibility(View.GONE);
                    mRefreshListView.loadWithRefresh();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the foreground, including on return from the
        // payment, evaluation and detail screens started below.
        mRefreshListView.loadWithRefresh();
    }

    @Override
    public void requestListData(int page, int size) {
        Map<String, String> params = new HashMap<>();
        // Page and size go out as decimal strings under keys taken from string resources; page 2
        // with size 10 sends "2" and "10".
        params.put(getString(R.string.request_page), "" + page);
        params.put(getString(R.string.request_size), "" + size);
        // The same action id comes back in onPostRequestSuccess or onPostRequestError, which is
        // how the reply is matched to this request.
        request(R.string.action_get_order_list, getHttpParamWrapper(params));
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
        // Ends the widget's loading state on failure too, so it does not stay waiting for this
        // page.
        mRefreshListView.loadCompleteOnce();
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Only the order-list action is handled; replies for other ids are ignored.
        switch (actionResourceId) {
            case R.string.action_get_order_list:
                postLoadData(response);
                break;
        }
    }

    /**
     * Appends one page of orders to mDataList. The reply must carry the total-count key, because
     * getInt throws JSONException without it. When that count is positive, each eoList entry that
     * has an expOrder object becomes an Order; entries without it are skipped.
     */
    private void postLoadData(JSONObject response) throws JSONException {
        JSONArray dataJsonArray = response.optJSONArray("eoList");
        // A count of zero or below selects the empty view; a positive count selects the list.
        int totalCount = response.getInt(getString(R.string.response_total_count));
        if (totalCount > 0) {
            mNoDataView.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
            // When the total count is positive, eoList is read without a null check, so the reply
            // is expected to include it.
            int len = dataJsonArray.length();
            // A positive total with an empty page reaches loadComplete. For example, with a total
            // of 25 and size 10, the fourth page comes back with no entries.
            if(len>0){
                for (int i = 0; i < len; i++) {
                    JSONObject dataJson = dataJsonArray.getJSONObject(i);
                    JSONObject orderJson = dataJson.optJSONObject("expOrder");
                    JSONObject extraJson = dataJson.optJSONObject("extraOrderInfo");
                    if(orderJson != null){
                        // Each entry starts with no name, no picture and a class count of 0; these
                        // defaults are kept when none of the keys below is present.
                        String toUserName=null;
                        String toUserPic=null;
                        int lessClassCount = 0;

                        // Maps the expOrder object onto the type that domainClass returns.
                        Order domain = JsonConvertor.fromJson(orderJson, domainClass());

                        // The four checks run in this order and each match overwrites name and
                        // picture. If both userHg and userJl are present, userJl's values win, and
                        // a lesson entry overrides either one.
                        if(dataJson.has("userHg")){
                            JSONObject  targetJson = dataJson.optJSONObject("userHg");
                            if(targetJson!=null){
                                toUserName = targetJson.optString("name");
                                toUserPic = targetJson.optString("pic");
                            }
                        }
                        if(dataJson.has("userJl")){
                            JSONObject  targetJson = dataJson.optJSONObject("userJl");
                            if(targetJson!=null){
                                toUserName = targetJson.optString("name");
                                toUserPic = targetJson.optString("pic");
                            }
                        }
                        // For lesson entries, name and picture come from the separate "lesson"
                        // object, while the class count comes from lessonHg, or from lessonJl,
                        // which is checked later and wins.
                        if(dataJson.has("lessonHg")){
                            JSONObject  targetJson = dataJson.optJSONObject("lesson");
                            if(targetJson!=null){
                                toUserName = targetJson.optString("name");
                                toUserPic = targetJson.optString("pic");
                            }
                            JSONObject  lessonHgJson = dataJson.optJSONObject("lessonHg");
                            if(lessonHgJson!=null){
                                lessClassCount = lessonHgJson.optInt("classCount");
                            }
                        }
                        if(dataJson.has("lessonJl")){
                            JSONObject  targetJson = dataJson.optJSONObject("lesson");
                            if(targetJson!=null){
                                toUserName = targetJson.optString("name");
                                toUserPic = targetJson.optString("pic");
                            }
                            JSONObject  lessonJlJson = dataJson.optJSONObject("lessonJl");
                            if(lessonJlJson!=null){
                                lessClassCount = lessonJlJson.optInt("classCount");
                            }
                        }
                        // Entries that the converter could not turn into an Order are dropped.
                        if(domain!=null){
                            domain.setToUserName(toUserName);
                            domain.setToUserPic(toUserPic);

                            if(extraJson!=null){
                                // Unlike the opt calls, getString throws JSONException when
                                // uniOrderId is absent; that exception leaves postLoadData before
                                // loadCompleteOnce runs.
                                domain.setOrderNo(extraJson.getString("uniOrderId"));
                            }
                            // Stays 0 unless a lessonHg or lessonJl entry supplied classCount.
                            domain.setClassCount(lessClassCount);
                            mDataList.add(domain);
                        }
                    }
                }
            }
            else{
                mRefreshListView.loadComplete();
            }
        } else {
            mRefreshListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
        // Reached on every path that returns normally, so the widget finishes each load.
        mRefreshListView.loadCompleteOnce();
    }

    /**
     * Supplies the target type to JsonConvertor in postLoadData.
     */
    public Class<Order> domainClass() {
        return Order.class;
    }

    /*************************************************Business************************************************************/


    private void createTestData() {
    }

    @Override
    public void onClick(View v,int position,int operate) {
        // The position must be a valid index into mDataList.
        Order item = mDataList.get(position);
        if (item != null){
            // Codes 1 and 2 pay and evaluate, code 3 opens details, and any other code does
            // nothing.
            switch (operate){
                case 1:
                    //付钱
                    goPay(item);
                    break;
                case 2:
                    //评论
                    goEvaluate(item);
                    break;
                case 3:
                    goDetail(item);
                    break;
            }
        }

    }

    private void goPay(Order item) {
        // The counterpart's name is used as the product name. The order number and price are the
        // ones postLoadData filled in, and PayOrderActivity reads them under its PARAM_ constants.
        Intent i = new Intent(this, PayOrderActivity.class);
        i.putExtra(PayOrderActivity.PARAM_ORDER_NO, item.getOrderNo());
        i.putExtra(PayOrderActivity.PARAM_PRODUCT_NAME, item.getToUserName());
        i.putExtra(PayOrderActivity.PARAM_ORDER_PRICE, item.getPrice());
        // PayOrderActivity passes this request on to PaymentDispatcherActivity with
        // FLAG_ACTIVITY_FORWARD_RESULT, so the result set there returns here under REQUEST_PAY.
        startActivityForResult(i,REQUEST_PAY);
    }

    private void goEvaluate(Order item) {
        Intent i = new Intent(this,GoEOEvaluateActivity.class);
        // Putting the whole Order into the extra requires Order to be Serializable or Parcelable.
        i.putExtra("param1",item);
        // NO_HISTORY drops the evaluation screen from the back stack once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    private void goDetail(Order item) {
        // Coach and club orders go to the course screen when a lesson id is set, with the identity
        // value as param2. Otherwise they go to the counterpart's detail screen, with the user id
        // as a string (42 becomes "42"). Orders for any other user type open nothing.
        if(Identity.Coach.getValue() == item.getToUserType()){
            long lessonId = item.getToLessonId();
            if (lessonId != 0){
                Intent i = new Intent(this, CourseDetailActivity.class);
                i.putExtra("param1",lessonId);
                i.putExtra("param2", Identity.Coach.getValue());
                startActivity(i);
            }else{
                Intent i = new Intent(this, CoachDetailActivity.class);
                i.putExtra("id",item.getToUserId()+"");
                startActivity(i);
            }
        }else if(Identity.Club.getValue() == item.getToUserType()){
            long lessonId = item.getToLessonId();
            if (lessonId != 0){
                Intent i = new Intent(this, CourseDetailActivity.class);
                i.putExtra("param1",lessonId);
                i.putExtra("param2", Identity.Club.getValue());
                startActivity(i);
            }else{
                Intent i = new Intent(this, ClubDetailActivity.class);
                i.putExtra("id",item.getToUserId()+"");
                startActivity(i);
            }
        }
    }
}
