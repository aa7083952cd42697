/*
 * Fragment with two share buttons. A tap records the medium, requests the detail of the object
 * given by type and objectId, and on success opens ShareActivity with a title, a plain-text
 * description, an image and a share URL. The flow is shareButtonClick, then a request method, then
 * onPostRequestSuccess, then a postGet method, then startShare. currentMedia is set at click time
 * and read only when the response arrives, so a second tap before then changes the medium of the
 * pending share.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Club;
import com.elrinex.app.taiji.entity.ClubCourse;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.CoachCourse;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.utils.JsonConvertor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBlockFragment extends AsyncFragment {
    /**
     * Id of the detailed object. It is used as the request parameter and appended to the share
     * URL.
     */
    String objectId;
    int type;
    /**
     * 1 after a wechat_tv tap, 2 after a wechat_circle_tv tap, and 0 before any tap.
     */
    int currentMedia;
    public static final int TYPE_CLUB_DETAIL = 1;
    public static final int TYPE_COACH_DETAIL = 2;
    public static final int TYPE_CLUB_COURSE_DETAIL = 3;
    public static final int TYPE_COACH_COURSE_DETAIL = 4;
    /**
     * intent参数1，分享类型，取 TYPE_* 之一
     */
    public static final String ARG_PARAM1 = "type";
    /**
     * intent参数2，所属详情页id
     */
    public static final String ARG_PARAM2 = "param1";

    /**
     * Packs the share type (one of TYPE_*) under ARG_PARAM1 and the object id under ARG_PARAM2.
     */
    public static ShareBlockFragment newInstance(int type, String id) {
        Bundle args = new Bundle();
        ShareBlockFragment fragment = new ShareBlockFragment();
        fragment.setArguments(args);
        args.putInt(ARG_PARAM1, type);
        args.putString(ARG_PARAM2, id);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, type stays 0 and objectId null. Type 0 matches no case, so taps
            // then send no request.
            type = args.getInt(ARG_PARAM1);
            objectId = args.getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_block, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView returned the inflated layout.
        getView().findViewById(R.id.wechat_circle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMedia = 2;
                shareButtonClick();
            }
        });
        getView().findViewById(R.id.wechat_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMedia = 1;
                shareButtonClick();
            }
        });
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * 点击分享按钮要做的事
     */
    private void shareButtonClick() {
        // The request chosen here decides which response handler, and therefore which fields, feed
        // startShare.
        switch (type) {
            case TYPE_CLUB_DETAIL:
                requestClubDetail();
                break;
            case TYPE_COACH_DETAIL:
                requestCoachDetail();
                break;
            case TYPE_CLUB_COURSE_DETAIL:
                requestClubCourseDetail();
                break;
            case TYPE_COACH_COURSE_DETAIL:
                requestCoachCourseDetail();
                break;
        }
    }

    /**
     * 请求会所具体信息
     */
    private void requestClubDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("clubId", objectId);
        request(R.string.action_get_club_info, getHttpParamWrapper(params));
    }

    /**
     * 请求教练具体信息
     */
    private void requestCoachDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("coachId", objectId);
        request(R.string.action_get_coach_info, getHttpParamWrapper(params));
    }

    /**
     * 请求会所课程的具体详情
     */
    private void requestClubCourseDetail() {
        Map<String, String> params = new HashMap<>();
        // objectId + "" turns a null id into the text "null", whereas the club and coach requests
        // put the value unchanged.
        params.put("lessonId", objectId + "");
        request(R.string.action_get_club_course_detail, getHttpParamWrapper(params));
    }

    /**
     * 请求教练课程的具体详情
     */
    private void requestCoachCourseDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", objectId + "");
        request(R.string.action_get_coach_course_detail, getHttpParamWrapper(params));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Each action id maps to the parser for the matching detail response; other ids are
        // ignored.
        switch (actionResourceId) {
            case R.string.action_get_club_info:
                // 获取会所信息成功
                postGetClubDetail(response);
                break;
            case R.string.action_get_coach_info:
                // 获取教练信息成功
                postGetCoachDetail(response);
                break;
            case R.string.action_get_club_course_detail:
                // 获取会所课程信息成功
                postGetClubCourseDetail(response);
                break;
            case R.string.action_get_coach_course_detail:
                // 获取教练课程信息成功
                postGetCoachCourseDetail(response);
                break;
        }
    }

    private void postGetClubDetail(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when "userhg" is absent, so no share starts. Club
        // shares use the image field, coach shares use the avatar.
        JSONObject dataJson = response.getJSONObject("userhg");
        Club domain = Club.fromJson(dataJson);
        startShare(domain.getName(), domain.getIntroduce(), domain.getImage());
    }

    private void postGetCoachDetail(JSONObject response) throws JSONException {
        JSONObject dataJson = response.getJSONObject("userjl");
        Coach domain = Coach.fromJson(dataJson);
        startShare(domain.getName(), domain.getIntroduce(), domain.getAvatar());
    }

    private void postGetClubCourseDetail(JSONObject response) throws JSONException {
        // optJSONObject returns null rather than throwing when "hgLesson" is absent; the null is
        // handed to JsonConvertor.
        JSONObject dataJson = response.optJSONObject("hgLesson");
        ClubCourse domain = JsonConvertor.fromJson(dataJson, ClubCourse.class);
        startShare(domain.getName(), domain.getDescription(), domain.getPic());
    }

    private void postGetCoachCourseDetail(JSONObject response) throws JSONException {
        JSONObject dataJson = response.optJSONObject("jlLesson");
        CoachCourse domain = JsonConvertor.fromJson(dataJson, CoachCourse.class);
        startShare(domain.getName(), domain.getDescription(), domain.getPic());
    }

    /**
     * 请求成功后，将参数传递给分享页，进行分享
     */
    private void startShare(String name, String intro, String pic) {
        // ShareActivity reads the extras "media", "url", "title", "description" and "image".
        Intent i = new Intent(getContext(), ShareActivity.class);
        i.putExtra("media", currentMedia);
        i.putExtra("url", getTargetUrl());
        i.putExtra("title", name);
        i.putExtra("description", processShareText(intro));
        i.putExtra("image", pic);
        startActivity(i);
    }

    /**
     * 获取分享出去需要的目标网址，在资源中设置
     */
    private String getTargetUrl() {
        // Each type adds its own query key to a base URL from resources. For example, type 2 with
        // objectId "15" gives the coach-detail URL followed by "?jlId=15". An unknown type returns
        // null.
        String url = null;
        switch (type) {
            case TYPE_CLUB_DETAIL:
                url = getUrl(R.string.share_url_club_detail) + "?hgId=" + objectId;
                break;
            case TYPE_COACH_DETAIL:
                url = getUrl(R.string.share_url_coach_detail) + "?jlId=" + objectId;
                break;
            case TYPE_CLUB_COURSE_DETAIL:
                url = getUrl(R.string.share_url_club_course_detail) + "?hgLessonId=" + objectId;
                break;
            case TYPE_COACH_COURSE_DETAIL:
                url = getUrl(R.string.share_url_coach_course_detail) + "?jlLessonId=" + objectId;
                break;
        }
        return url;
    }

    /**
     * 处理分享中的文本，把html格式的字符串转成纯文本，并截取前100个字符
     */
    private String processShareText(String s) {
        // Html.fromHtml drops markup, and the result is then cut to its first 100 characters. A
        // 250-character text is shared as characters 0 to 99; a text of 100 characters or fewer is
        // kept whole.
        String ts = Html.fromHtml(s).toString();
        if (!TextUtils.isEmpty(ts)  && ts.length() > 100) {
            ts = ts.substring(0, 100);
        }
        return ts;
    }

}
