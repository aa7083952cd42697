/*
 * Shows a grid of contact packages for buying a coach's contact, with one cell selected at a time.
 * onCreate sets the layout and the title. init attaches a tap handler that leaves only the tapped
 * cell selected, binds a ContactProductAdapter over mDataList and fills that list with four
 * locally built products.
 */
package com.elrinex.app.taiji.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
 * 购买教练的对话<br>
 *
 */
public class BuyCoachContactActivity extends AsyncActivity {
    @Autowired(id = R.id.product_gv)
    private GridView mProductView;

    private List<Product> mDataList = new ArrayList<Product>();
    private ContactProductAdapter mAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coach_contact);
        setupActionBar();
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
            titleView.setText(getString(R.string.buy_contact));
        }
    }

    @Override
    protected void init() {
        super.init();

        mProductView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 全部状态设置为false
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View childView = parent.getChildAt(i);
                    if (childView != view) {
                        childView.setSelected(false);
                    }
                }
                // 当前view的状态设置为true
                view.setSelected(true);
            }
        });

        mAdapter = new ContactProductAdapter(this, mDataList);
        mProductView.setAdapter(mAdapter);

        createTestData();
    }

    private void createTestData() {
        for (int i = 0; i < 4; i++) {
            Product product = new Product();
            // Index 0 is named with the single string and each other product with its number, so i
            // = 2 gives "3" followed by the what_contact string.
            product.setName(((i + 1) == 1 ? getString(R.string.single) : (i + 1)) + getString(R.string.what_contact));
            // Prices rise by 5 for each product, giving 5, 10, 15 and 20.
            product.setPrice((i + 1) * 5);
            mDataList.add(product);
        }

        mAdapter.notifyDataSetChanged();
    }
}
