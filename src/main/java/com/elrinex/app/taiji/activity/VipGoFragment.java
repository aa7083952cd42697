/*
 * Shows the fragment_vip_go layout, whose buy view opens BuyVipActivity. onCreateView inflates the
 * layout, and init then looks up the progress, no-data and retry views through getView(), so init
 * needs the view to exist already. init also calls mBuyView, which this class assigns only through
 * its @Autowired id. A tap on the no-data image just hides the no-data view and sends no request.
 * A success for action id 0 goes to postLoadData, which does nothing yet; errors and raw responses
 * go straight to the base fragment.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.widget.ProgressLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class VipGoFragment extends AsyncFragment {

    private static final String ARG_PARAM1 = "";
    public static VipGoFragment newInstance() {
        return new VipGoFragment();
    }

    public VipGoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vip_go, container, false);
    }


    @Autowired(id = R.id.buy_tv)
    private View mBuyView;

    protected ProgressLayout mProgressLayout;

    protected View mNoDataView;
    protected View mNoDataImageView;


    @Override
    protected void init() {
        super.init();
        // getView() is null until onCreateView has returned a view, so this lookup fails if init
        // runs earlier.
        mProgressLayout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        mNoDataView = getView().findViewById(R.id.no_data_ly);
        mNoDataImageView = getView().findViewById(R.id.no_data_iv);


        // The listener is attached only when the layout has a no_data_iv view.
        if (mNoDataImageView != null) {
            mNoDataImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                }
            });
        }


        // Each tap starts a new BuyVipActivity from the host activity.
        mBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuyVipActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPostRequest(int actionResourceId, JSONObject response) throws JSONException {
        super.onPostRequest(actionResourceId, response);
    }

    @Override
    public void onPostRequestError(int actionResourceId, VolleyError error) {
        super.onPostRequestError(actionResourceId, error);
    }

    private void postLoadData(JSONObject response) throws JSONException {

    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            // Only action id 0 is routed to postLoadData; any other id is ignored.
            case 0:
                postLoadData(response);
                break;
        }
    }
}
