/*
 * Loads VIP prices, lets the user pick one in a grid and buys it. init sets up the grid with a
 * "0.00" price, then requests the price list, and postGetPrice fills mDataList and mMonthList in
 * step. A tap stores the month and shows that price. Pay refuses while the text is still "0.00";
 * otherwise it sends the purchase, and the returned order number opens PayOrderActivity.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.ContactProductAdapter;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Product;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买VIP的Fragment
 */
public class BuyVipFragment extends AsyncFragment {
    private static final int REQUEST_PAY_ORDER = 0x1001;
    @Bind(R.id.product_gv)
    GridView mProductView;
    @Bind(R.id.pay_price_tv)
    TextView mPayPriceView;

    private List<Product> mDataList = new ArrayList<>();
    //每个价格对应的月份,与mDataList同序
    private List<Integer> mMonthList = new ArrayList<>();
    private ContactProductAdapter mAdapter = null;
    /**
     * Month of the tapped package; it is 0 until a cell is chosen.
     */
    private int mPurchaseMonth = 0;

    public BuyVipFragment() {
        // Required empty public constructor
    }

    public static BuyVipFragment newInstance() {
        Bundle args = new Bundle();
        BuyVipFragment fragment = new BuyVipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_vip, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void init() {
        super.init();
        mProductView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //重新计算当前需要充值的价格,保存充值的月份.
                mPurchaseMonth = mMonthList.get(position);

                //修改选择的状态
                for (int i = 0; i < parent.getChildCount(); ++i) {
                    View childView = parent.getChildAt(i);
                    if (childView != view) {
                        childView.setSelected(false);
                    }
                }
                view.setSelected(true);
                // This displayed text is later sent as the amount and parsed in postPurchase, so
                // it is what the purchase charges.
                mPayPriceView.setText(StringUtil.formatAmount(mDataList.get(position).getPrice()));
            }
        });
        mAdapter = new ContactProductAdapter(getContext(), mDataList);
        mProductView.setAdapter(mAdapter);
        // "0.00" marks that no choice has been made; onClick compares against this exact text.
        mPayPriceView.setText("0.00");

        requestPriceList();
    }

    /**
     * 请求VIP月份价格
     */
    private void requestPriceList() {
        Map<String, String> innerParams = new HashMap<>();
        request(R.string.action_get_vip_price, getHttpParamWrapper(innerParams));
    }

    /**
     * 进行VIP的购买.
     */
    private void requestPurchase() {
        Map<String, String> innerParams = new HashMap<>();
        // The buyer is sent as a club identity with the current user's id; mount is the price
        // exactly as displayed.
        innerParams.put("toUserType", "" + Identity.Club.getValue());
        innerParams.put("toUserId", "" + getUserId());
        innerParams.put("mount", mPayPriceView.getText().toString());
        innerParams.put("month", "" + mPurchaseMonth);
        request(R.string.action_buy_vip, getHttpParamWrapper(innerParams));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_buy_vip:
                postPurchase(response);
                break;
            case R.string.action_get_vip_price:
                postGetPrice(response);
                break;
        }
    }

    private void postGetPrice(JSONObject response) throws JSONException {
        // getJSONArray throws JSONException when vipPriceList is missing, and the exception
        // propagates out of onPostRequestSuccess.
        JSONArray datasJson = response.getJSONArray("vipPriceList");
        // Each entry adds one product and one month at the same index. Months 6 and 12 get the
        // half-year and one-year names, and other months get no name set. A missing price defaults
        // to 0.
        for (int i = 0; i < datasJson.length(); ++i) {
            JSONObject dataJson = datasJson.getJSONObject(i);
            int month = dataJson.optInt("month");
            double price = dataJson.optDouble("price", 0);
            Product p = new Product();
            if (month == 6) {
                p.setName(getString(R.string.half_year));
            } else if (month == 12) {
                p.setName(getString(R.string.one_year));
            }
            p.setPrice(price);
            mDataList.add(p);
            mMonthList.add(month);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void postPurchase(JSONObject response) {
        String orderNo = response.optString("uniOrderId");
        Intent i = new Intent(getContext(), PayOrderActivity.class);
        i.putExtra("orderno", orderNo);
        // A month of 6 gets the half-year title; any other month gets the one-year title.
        i.putExtra("product_name", mPurchaseMonth == 6 ? getString(R.string.purchase_buy_vip_half_year) : getString(R.string.purchase_buy_vip_one_year));
        // The displayed amount is turned back into a double, so "300.00" becomes 300.0.
        i.putExtra("price", Double.parseDouble(mPayPriceView.getText().toString()));
        startActivityForResult(i, REQUEST_PAY_ORDER);
    }

    private void createTestData() {
        for (int i = 0; i < 2; ++i) {
            Product product = new Product();
            product.setName(i == 0 ? "半年" : "一年");
            product.setPrice(i == 0 ? 300 : 500);
            mDataList.add(product);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.pay_tv)
    public void onClick() {
        // Blocks paying when nothing is selected, because the price text stays "0.00" until a cell
        // is tapped.
        if ("0.00".equals(mPayPriceView.getText().toString())) {
            printErrorInfo(getString(R.string.please_choose_vip_dealine));
        } else {
            requestPurchase();
        }
    }
}
