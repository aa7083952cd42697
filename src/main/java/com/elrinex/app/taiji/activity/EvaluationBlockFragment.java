/*
 * Shows a short preview of a club's or coach's remarks: a title, an average score, up to two
 * remark rows, and a link to the full list. newInstance stores the id as a string along with an
 * identity type. init picks the title and the remark request from that type. The response flows
 * through onPostRequestSuccess to postLoadData, which rebuilds mDataList and calls attachData to
 * inflate one row per remark into mLayout. The more link opens EvaluationListActivity with the id
 * converted to a long.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.constants.RemarkType;
import com.elrinex.app.taiji.entity.Evaluation;
import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.taiji.widget.StarView;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.utils.JsonConvertor;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationBlockFragment extends AsyncFragment {

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Sent as-is as hgId or jlId; converted to a long only for the more link.
     */
    private String mParamId;
    private int mType;

    @Autowired(id = R.id.title_tv)
    private TextView mTitleView;

    @Autowired(id = R.id.score_tv)
    private TextView mScoreView;

    @Autowired(id = R.id.schedule_ly)
    private LinearLayout mLayout;

    @Autowired(id = R.id.more_tv)
    private View mMoreView;

    private List<Evaluation> mDataList = new ArrayList<>();

    public static EvaluationBlockFragment newInstance(String id, int type) {
        Bundle args = new Bundle();
        EvaluationBlockFragment fragment = new EvaluationBlockFragment();
        fragment.setArguments(args);
        args.putString(ARG_PARAM1, id);
        args.putInt(ARG_PARAM2, type);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mParamId = args.getString(ARG_PARAM1);
            // A null or empty id aborts creation with IllegalArgumentException. If the arguments
            // themselves are null, no check runs.
            if (TextUtils.isEmpty(mParamId)) {
                throw new IllegalArgumentException("Invalid paramId " + mParamId);
            }
            // Defaults to 0 when absent, which matches neither branch in init.
            mType = args.getInt(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluation_block, container, false);
    }

    @Override
    protected void init() {
        super.init();
        // Any type other than Club or Coach gets no title and sends no request.
        if (Identity.Club.getValue() == mType) {
            mTitleView.setText(getString(R.string.club_evaluation));
            requestClubListData();
        } else if (Identity.Coach.getValue() == mType) {
            mTitleView.setText(getString(R.string.coach_evaluation));
            requestCoachListData();
        }

        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EvaluationListActivity reads its id as a long extra
                long paramId = 0L;
                // A non-numeric id becomes 0, and EvaluationListActivity rejects 0 with
                // IllegalArgumentException in its populateIntentValue.
                try {
                    paramId = Long.parseLong(mParamId);
                } catch (NumberFormatException e) {
                    paramId = 0L;
                }
                Intent i = new Intent(getContext(), EvaluationListActivity.class);
                i.putExtra(EvaluationListActivity.ARG_PARAM1, paramId);
                i.putExtra(EvaluationListActivity.ARG_PARAM2, mType);
                startActivity(i);
            }
        });
    }

    /**
     * Asks for page 1 with size 2, enough for the two-row preview. The map is passed to request
     * directly, without getHttpParamWrapper.
     */
    private void requestClubListData() {
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put(getString(R.string.request_page), "1");
        innerParams.put(getString(R.string.request_size), "2");
        innerParams.put("hgId", mParamId);
        request(R.string.action_get_club_remark_list, innerParams);
    }

    private void requestCoachListData() {
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put(getString(R.string.request_page), "1");
        innerParams.put(getString(R.string.request_size), "2");
        // Same query as the club request, except the id goes under jlId.
        innerParams.put("jlId", mParamId);
        request(R.string.action_get_coach_remark_list, innerParams);
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            // Both remark actions share one parser, because their responses are read the same way.
            case R.string.action_get_club_remark_list:
            case R.string.action_get_coach_remark_list:
                postLoadData(response);
                break;
            default:
                break;
        }
    }

    private void postLoadData(JSONObject response) throws JSONException {
        // getInt throws JSONException when the total count is missing.
        int totalCount = response.getInt(getString(R.string.response_total_count));
        if (totalCount > 0) {
            // mDataList is replaced rather than cleared for each response with a positive total.
            mDataList = new ArrayList<>();
            JSONArray dataJsonArray = response.optJSONArray("remarkList");
            // getString throws if averageRemark is absent.
            String averageStar = response.getString("averageRemark");
            // Every "0" character in the current text is replaced, e.g. "0" with an average of
            // "4.5" becomes "4.5".
            mScoreView.setText(mScoreView.getText().toString().replace("0", averageStar));
            List<Evaluation> list = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject dataJson = dataJsonArray.getJSONObject(i);
                // "remark" is required, because getJSONObject throws without it; "user" is
                // optional and only supplies the name and picture.
                JSONObject remarkJson = dataJson.getJSONObject("remark");
                Evaluation domain = JsonConvertor.fromJson(remarkJson, Evaluation.class);
                if (dataJson.has("user")) {
                    JSONObject userJson = dataJson.getJSONObject("user");
                    domain.setToUserName(userJson.optString("name"));
                    domain.setToUserPic(userJson.optString("pic"));
                }
                mDataList.add(domain);
            }
            if (list != null) {
                if (list.size() >= 1) {
                    mDataList.add(list.get(0));
                }
                if (list.size() >= 2) {
                    mDataList.add(list.get(1));
                }
                attachData();
            }
        }
    }

    /**
     * Inflates one listitem_evaluation_club row per entry in mDataList and appends each row to
     * mLayout, filling the name, time, stars, content and remark type.
     */
    private void attachData() {
        for (int i = 0; i < mDataList.size(); i++) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.listitem_evaluation_club, null);
            // With exactly two rows, the first gets a bottom border that separates the pair; a
            // single row gets no border.
            if (i == 0 && mDataList.size() == 2) {
                itemLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_bottom));
            }
            Evaluation item = mDataList.get(i);
            ImageView avatarView = ViewHolder.get(itemLayout, R.id.avatar_iv);
            TextView nameView = ViewHolder.get(itemLayout, R.id.name_tv);
            TextView timeView = ViewHolder.get(itemLayout, R.id.time_tv);
            StarView starView = ViewHolder.get(itemLayout, R.id.star_view);
            TextView desView = ViewHolder.get(itemLayout, R.id.description_tv);
            TextView typeView = ViewHolder.get(itemLayout, R.id.type_tv);
            nameView.setText(item.getToUserName());
            timeView.setText(StringUtils.formatTime(item.getRemarkTime()));
            starView.setStarNum(item.getStars());
            desView.setText(item.getContent());
            typeView.setText(RemarkType.text(item.getRemarkType()));
            // The avatar is set only when StringUtil.isRealUrl accepts the picture value;
            // otherwise the ImageView keeps what the row layout gives it.
            if (StringUtil.isRealUrl(item.getToUserPic())) {
                avatarView.setImageURI(Uri.parse(item.getToUserPic()));
            }
            mLayout.addView(itemLayout);
        }
    }

}
