/*
 * Fills in and saves a coach's profile: text labels, avatar, gallery pictures, video, honor
 * certificates and a district. init wires the district picker, registers this fragment as the
 * upload callback on four upload widgets, and hooks the OK button. When the host activity
 * implements OnReturnModeCallBack and reports modify mode, init also requests the current user so
 * postGetInfo can fill the form. Picker and upload results come back through onActivityResult. OK
 * runs checkBeforeRequest and then requestModifyInfo, and the success reply either finishes the
 * host or restarts at HomeActivity.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Honor;
import com.elrinex.app.taiji.interfaces.OnReturnModeCallBack;
import com.elrinex.app.taiji.widget.UploadHonorView;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.entity.Address;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.ChooseAddressView;
import com.elrinex.app.zlsdk.widget.AchieveVideoView;
import com.elrinex.app.zlsdk.widget.ChooseDateView;
import com.elrinex.app.zlsdk.widget.DatePickerDialog;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.MultiImageView;
import com.elrinex.app.zlsdk.widget.OnUploadCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCoachFragment extends AsyncFragment implements OnUploadCallback {

    @Autowired(id = R.id.upload_apv)
    private AchievePhotoView mUploadView;

    @Autowired(id = R.id.club_name_lbv)
    private LabelView mNameView;

    @Autowired(id = R.id.birthday_lbv)
    private LabelView mBirthdayView;

    @Autowired(id = R.id.district_lbv)
    private LabelView mDistrictView;

    @Autowired(id = R.id.gender_lbv)
    private LabelView mGenderView;

    @Autowired(id = R.id.taiji_genre_lbv)
    private LabelView mGenreView;

    @Autowired(id = R.id.contact_phone_lbv)
    private LabelView mPhoneView;

    @Autowired(id = R.id.club_fee_lbv)
    private LabelView mFeeView;

    @Autowired(id = R.id.lang_lbv)
    private LabelView mLangView;

    @Autowired(id = R.id.video_avv)
    private AchieveVideoView mVideoView;

    @Autowired(id = R.id.picture_miv)
    private MultiImageView mPictureView;

    @Autowired(id = R.id.person_resume_tv)
    private EditText mResumeView;

    @Autowired(id = R.id.upload_honor_uhv)
    private UploadHonorView mHonorView;

    @Autowired(id = R.id.ok_tv)
    private View mOkView;

    /**
     * District picked by the user or rebuilt from the loaded profile; its id is sent as appCity,
     * and while it is null appCity is left out.
     */
    private Address mChooseAddress;
    /**
     * Mode reported by the host activity. It stays 0 when the host does not implement
     * OnReturnModeCallBack, and it decides whether postModifyInfo finishes the host or goes to
     * HomeActivity.
     */
    private int mOperator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_coach, container, false);
    }

    @Override
    protected void init() {
        super.init();
        ((View) mDistrictView.getContentView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district label's content view opens the address chooser, whose result comes
                // back in onActivityResult under REQUEST_CHOOSE_ADDRESS.
                Intent intent = new Intent(getActivity(), ChooseAddressLetterActivity.class);
                startActivityForResult(intent, ChooseAddressView.REQUEST_CHOOSE_ADDRESS);
            }
        });
        // All four upload widgets report to this fragment, so onPreUpload and onPostUpload show
        // and hide the progress bar around their uploads.
        mVideoView.setOnUploadCallback(this);
        mUploadView.setOnUploadCallback(this);
        mPictureView.setOnUploadCallback(this);
        mHonorView.setOnUploadCallback(this);
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doModify();
            }
        });
        if (getActivity() instanceof OnReturnModeCallBack) {
            mOperator = ((OnReturnModeCallBack) getActivity()).returnMode();
            // Only modify mode loads the existing profile; in any other mode the form starts
            // empty.
            if (mOperator == ModifyUserActivity.OPERATOR_MODIFY) {
                requestQueryInfo();
            }
        }
        ((ChooseDateView) mBirthdayView.getContentView()).setType(DatePickerDialog.TYPE_HISTORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Handles three request codes: a picked video is uploaded, a picked photo is routed to
            // the widget named by its viewId, and a chosen address is stored and shown.
            case AchieveVideoView.CODE_ACHIEVE_VIDEO:
                if (data != null) {
                    Uri uri = data.getParcelableExtra("uri");
                    if (uri != null) {
                        mVideoView.upload(uri);
                    }
                }
                break;
            case AchievePhotoView.CODE_ACHIEVE_PHOTO:
                if (data != null) {
                    Uri uri = data.getParcelableExtra("uri");
                    String path = data.getStringExtra("path");
                    if (uri != null) {
                        // viewId says which of the three photo widgets asked; a missing id
                        // (default 0) or any other id matches no case, and the photo is not used.
                        int viewId = data.getIntExtra("viewId", 0);
                        switch (viewId) {
                            case R.id.upload_apv:
                                mUploadView.upload(uri, path);
                                break;
                            case R.id.picture_miv:
                                mPictureView.addImageWithUpload(uri, path);
                                break;
                            case R.id.upload_honor_uhv:
                                mHonorView.addUriWithUpload(uri, path);
                                break;
                        }
                    }
                }
                break;
            case ChooseAddressView.REQUEST_CHOOSE_ADDRESS:
                if (data != null) {
                    // The chosen address becomes the appCity source for requestModifyInfo, and its
                    // name is shown on the district label.
                    mChooseAddress = data.getParcelableExtra("geo");
                    if (mChooseAddress != null) {
                        mDistrictView.setText(mChooseAddress.getName());
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doModify() {
        if (checkBeforeRequest()) {
            requestModifyInfo();
        }
    }

    private boolean checkBeforeRequest() {
        // Rules in order: the avatar must have an upload URL, then each label check must pass,
        // then at least one gallery picture must be uploaded. The && chain stops at the first
        // failing check, so the labels after it are not checked; gender, video, honors and resume
        // are not required.
        boolean isValid = false;
        String headPic = mUploadView.getUploadUrl();
        if (TextUtils.isEmpty(headPic)) {
            printErrorInfo(getString(R.string.head_pic_cannot_be_empty));
        } else if (mNameView.check() && mBirthdayView.check()
                && mDistrictView.check() && mGenreView.check()
                && mPhoneView.check() && mLangView.check()
                && mFeeView.check()) {
            //最后一步检测图片
            List<String> picList = mPictureView.getUploadUrlList();
            if (picList == null || picList.isEmpty()) {
                printErrorInfo(getString(R.string.please_upload_at_least_one_coach_pic));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    private void requestQueryInfo() {
        // Sends no parameters; the reply arrives under action_get_user and is handled by
        // postGetInfo.
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    private void requestModifyInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("name", mNameView.getText().toString());
        if (!TextUtils.isEmpty(mGenderView.getText().toString())) {//如果为空，不传值
            params.put("sex", mGenderView.getText().toString());
        }
        // Birthday, language and city follow the same rule and are left out when empty or unset,
        // while name, tel, liupai and shoufei are always sent.
        if (!TextUtils.isEmpty(mBirthdayView.getText().toString())) {
            params.put("birthday", mBirthdayView.getText().toString());
        }
        if (!TextUtils.isEmpty(mLangView.getText().toString())) {
            params.put("waiyu", mLangView.getText().toString());
        }
        if (mChooseAddress != null) {
            params.put("appCity", mChooseAddress.getId());
        }
        params.put("tel", mPhoneView.getText().toString());
        params.put("liupai", mGenreView.getText().toString());
        // The fee is sent as the typed number followed by the yuan_per_hour text; postGetInfo
        // removes that text again when loading, so the field holds only the number.
        params.put("shoufei", mFeeView.getText().toString() + getString(R.string.yuan_per_hour));

        if (!TextUtils.isEmpty(mUploadView.getUploadUrl())) {//头像
            // The avatar takes pic1, so the gallery pictures are numbered from pic2.
            params.put("pic1", mUploadView.getUploadUrl());
        }
        if (StringUtil.isRealUrl(mVideoView.getThumb())) {
            params.put("videoThumb", mVideoView.getThumb());
        }
        List<String> picList = mPictureView.getUploadUrlList();
        // Gallery pictures fill pic2 onward and the slots left up to pic5 are sent as empty
        // strings; e.g. two pictures give pic2 and pic3 with URLs and pic4 and pic5 empty.
        int picSize = 0;
        if (picList != null && !picList.isEmpty()) {
            picSize = picList.size();
            for (int i = 0; i < picSize; i++) {
                params.put("pic" + (i + 2), picList.get(i));
            }
        }
        //补全空白图
        for (int i = picSize; i < 4; i++) {
            params.put("pic" + (i + 2), "");
        }
        List<Honor> honorList = mHonorView.getHonorList();
        // For example, one honor sets ry1 and content1, and ry2 to ry4 go out empty.
        int honorSize = 0;
        if (honorList != null && !honorList.isEmpty()) {
            honorSize = honorList.size();
            for (int i = 0; i < honorSize; i++) {
                // Honor i goes to ry(i+1), its name to content(i+1) ("content" is the personal
                // resume). Only the ry keys are padded up to ry4.
                params.put("ry" + (i + 1), honorList.get(i).getUploadUrl());
                params.put("content" + (i + 1), honorList.get(i).getName());
            }
        }
        //补全空白证书
        for (int i = honorSize; i < 4; i++) {
            params.put("ry" + (i + 1), "");
        }
        if (!TextUtils.isEmpty(mVideoView.getUploadUrl())) {//视频
            // The video URL is sent only when one was uploaded or loaded by postGetInfo.
            params.put("video", mVideoView.getUploadUrl());
        }
        if (!TextUtils.isEmpty(mResumeView.getText())) {//个人简介
            params.put("content", mResumeView.getText().toString());
        }
        request(R.string.action_modify_coach, getHttpParamWrapper(params));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Routes each reply by its action id; any other id is ignored.
        switch (actionResourceId) {
            case R.string.action_get_user:
                postGetInfo(response);
                break;
            case R.string.action_modify_coach:
                postModifyInfo(response);
                break;
        }
    }

    private void postGetInfo(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when the user key is missing, and that exception
        // propagates out of onPostRequestSuccess.
        Coach coach = Coach.fromJson(response.getJSONObject("user"));
        //名字
        mNameView.setText(coach.getName());
        //区域
        if (!TextUtils.isEmpty(coach.getDistrictCode())) {//保存address的code，因为保存的时候id是code
            mChooseAddress = new Address(coach.getDistrictCode(), coach.getDistrict());
        }
        mDistrictView.setText(coach.getDistrict());
        //电话
        mPhoneView.setText(coach.getTel());
        //流派
        mGenreView.setText(coach.getGenre());
        //收费
        String feeStr = coach.getFeeStr();
        // The fee is shown only when the stored string contains the yuan_per_hour text, which is
        // then removed, leaving just the number; otherwise the fee field keeps its current text.
        if (feeStr != null && feeStr.contains(getString(R.string.yuan_per_hour))) {
            mFeeView.setText(feeStr.replace(getString(R.string.yuan_per_hour), ""));
        }
        //个人简介
        mResumeView.setText(coach.getIntroduce());
        //宣传照片
        mPictureView.setUrlList(coach.getPropagandaImageList());
        //视频
        if (StringUtil.isRealUrl(coach.getVideoUrl())) {
            // The video and avatar URLs are also stored as upload URLs, so an unchanged profile
            // resends them and the avatar rule in checkBeforeRequest passes without a new upload.
            mVideoView.setVideoUri(Uri.parse(coach.getVideoUrl()));
            mVideoView.setThumb(coach.getVideoThumb());
            mVideoView.setUploadUrl(coach.getVideoUrl());
        }
        //证书
        mHonorView.setHonorList(coach.getHonorList());
        //头像
        if (StringUtil.isRealUrl(coach.getAvatar())) {
            mUploadView.setImageURI(Uri.parse(coach.getAvatar()));
            mUploadView.setUploadUrl(coach.getAvatar());
        }
        //性别
        mGenderView.setText(coach.getGender());
        //生日
        String birthDay = coach.getBirthDay();
        if (birthDay != null) {
            mBirthdayView.setText(birthDay);
        }
        if (!TextUtils.isEmpty(coach.getDistrictCode())) {//保存address的code，因为保存的时候id是code
            mChooseAddress = new Address(coach.getDistrictCode(), coach.getDistrict());
        }
        //语言
        mLangView.setText(coach.getLang());
    }

    private void postModifyInfo(JSONObject response) {
        // In modify mode the host activity is finished. Otherwise HomeActivity starts with
        // NEW_TASK and CLEAR_TASK, which empties the current task so Back cannot return to this
        // form.
        if (mOperator == ModifyUserActivity.OPERATOR_MODIFY) {
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    public void onPreUpload() {
        // Upload callback from the widgets registered in init.
        showProgressBar();
    }

    @Override
    public void onPostUpload() {
        hideProgressBar();
    }
}
