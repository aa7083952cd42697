/*
 * Lists VIP packages in a grid under a title-only action bar, and tapping a cell makes it the
 * single selected one. onCreate sets the layout and action bar; init attaches the click listener
 * and adapter, then fills the list with two fixed products. No request or purchase is made here.
 * init uses mProductView without a null check, so the view must be bound from product_gv before
 * init runs.
 */
package com.elrinex.app.taiji.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.adapter.ContactProductAdapter;
import com.elrinex.app.taiji.entity.Product;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买VIP套餐
 */
public class BuyVipActivity extends AsyncActivity {
    @Autowired(id = R.id.product_gv)
    private GridView mProductView;

    /**
     * Backing list shared with the adapter; changes reach the grid only after
     * notifyDataSetChanged.
     */
    private List<Product> mDataList = new ArrayList<>();
    private ContactProductAdapter mAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        setupActionBar();
    }

    /**
     * 隐藏标题栏,能够可以显示自定义标题
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //消除标题和内容区域的边界
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }

            // The custom view plus home-as-up shows the one-line title and a back arrow, and
            // onOptionsItemSelected maps the arrow to finish.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.by_vip));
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
        mProductView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //修改选择的状态
                for (int i = 0; i < parent.getChildCount(); ++i) {
                    View childView = parent.getChildAt(i);
                    if (childView != view) {
                        childView.setSelected(false);
                    }
                }
                view.setSelected(true);
            }
        });

        mAdapter = new ContactProductAdapter(this, mDataList);
        mProductView.setAdapter(mAdapter);
        createTestData();
    }

    private void createTestData() {
        for (int i = 0; i < 2; ++i) {
            Product product = new Product();
            product.setName("半年");
            // Prices grow as (i + 1) * 100, giving 100 and then 200, and both entries carry the
            // same name.
            product.setPrice((i + 1) * 100);
            mDataList.add(product);
        }
        mAdapter.notifyDataSetChanged();
    }

}
