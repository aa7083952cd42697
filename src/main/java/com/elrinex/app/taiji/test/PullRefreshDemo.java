/*
 * Shows a PullToRefreshListView with an empty adapter and, half a second after onCreate, switches
 * it into the refreshing state so the indicator can be watched. The refresh listener only writes
 * an empty log line, so nothing loads and the list stays empty. The delayed Runnable runs on the
 * main thread.
 */
package com.elrinex.app.taiji.test;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrinex.app.taiji.R;

public class PullRefreshDemo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_refresh_demo);
        // Declared final so the anonymous Runnable below can capture it.
        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("PullRefreshDemo", "");
            }
        });
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{}));
        // The Handler is created on the main thread in onCreate, so the Runnable runs there 500 ms
        // later, where touching the view is allowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
            }
        }, 500);
    }
}
