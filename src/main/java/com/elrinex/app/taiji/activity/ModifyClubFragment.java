/*
 * Fills and submits a club profile form. init() wires the district picker, the six upload views
 * and the OK button. If the host activity reports modify mode, init() also fetches the current
 * profile, and postGetInfo copies it into the views. Picked images come back through
 * onActivityResult and are routed by view id to the view that asked for them. OK runs
 * checkBeforeRequest, then requestModifyInfo, which flattens every field into one parameter map.
 * On success postModifyInfo either closes the screen or restarts into HomeActivity, depending on
 * mOperator.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Club;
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
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.MultiImageView;
import com.elrinex.app.zlsdk.widget.OnUploadCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnUploadCallback so that every upload view registered in init() can show and hide
 * this fragment's progress bar while an image uploads.
 */
public class ModifyClubFragment extends AsyncFragment implements OnUploadCallback {
    @Autowired(id = R.id.club_name_lbv)
    private LabelView mNameView;
    @Autowired(id = R.id.district_lbv)
    private LabelView mDistrictView;
    @Autowired(id = R.id.address_lbv)
    private LabelView mAddressView;
    @Autowired(id = R.id.upload_apv)
    private AchievePhotoView mUploadView;
    @Autowired(id = R.id.tel_lbv)
    private LabelView mPhoneView;
    @Autowired(id = R.id.taiji_genre_lbv)
    private LabelView mGenreView;
    @Autowired(id = R.id.club_fee_lbv)
    private LabelView mFeeView;
    @Autowired(id = R.id.picture_miv)
    private MultiImageView mPictureView;
    @Autowired(id = R.id.contact_name_tv)
    private LabelView mContactNameView;
    @Autowired(id = R.id.contact_phone_lbv)
    private LabelView mContactPhoneView;
    @Autowired(id = R.id.introduce_et)
    private EditText mResumeView;
    @Autowired(id = R.id.coach_image_apv1)
    private AchievePhotoView mCoachImageView1;
    @Autowired(id = R.id.coach_name_et1)
    private EditText mCoachNameView1;
    @Autowired(id = R.id.coach_user_name_et1)
    private EditText mCoachUserNameView1;
    @Autowired(id = R.id.coach_resume_et1)
    private EditText mCoachResumeView1;
    @Autowired(id = R.id.coach_image_apv2)
    private AchievePhotoView mCoachImageView2;
    @Autowired(id = R.id.coach_name_et2)
    private EditText mCoachNameView2;
    @Autowired(id = R.id.coach_user_name_et2)
    private EditText mCoachUserNameView2;
    @Autowired(id = R.id.coach_resume_et2)
    private EditText mCoachResumeView2;
    @Autowired(id = R.id.upload_schedule_apv)
    private AchievePhotoView mUploadScheduleView;
    @Autowired(id = R.id.upload_honor_uhv)
    private UploadHonorView mHonorView;
    @Autowired(id = R.id.lang_lbv)
    private LabelView mLangView;

    @Autowired(id = R.id.ok_tv)
    private View mOkView;
    /**
     * Set either by a district pick or by loaded club data that has a district code.
     * requestModifyInfo sends its id as appCity only when it is non-null.
     */
    private Address mChooseAddress;
    /**
     * Stays 0 unless the host implements OnReturnModeCallBack; any value other than
     * OPERATOR_MODIFY sends a successful save to HomeActivity.
     */
    private int mOperator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_modify_club, container, false);
    }

    @Override
    protected void init() {
        super.init();

        ((View)mDistrictView.getContentView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseAddressLetterActivity.class);
                startActivityForResult(intent, ChooseAddressView.REQUEST_CHOOSE_ADDRESS);
            }
        });
        // One callback serves all six upload views, so the progress bar appears for whichever view
        // starts an upload.
        mUploadView.setOnUploadCallback(this);
        mUploadScheduleView.setOnUploadCallback(this);
        mPictureView.setOnUploadCallback(this);
        mHonorView.setOnUploadCallback(this);
        mCoachImageView1.setOnUploadCallback(this);
        mCoachImageView2.setOnUploadCallback(this);
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doModify();
            }
        });
        // Only a host implementing OnReturnModeCallBack can choose the mode; otherwise the form
        // starts empty.
        if(getActivity() instanceof OnReturnModeCallBack) {
            mOperator = ((OnReturnModeCallBack)getActivity()).returnMode();
            // mode 2: editing an existing club, so load its current data
            if(mOperator == ModifyUserActivity.OPERATOR_MODIFY) {
                requestQueryInfo();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked; a cancelled pick usually arrives with null data and is
        // skipped by the null checks below.
        switch (requestCode) {
            // 4097: picked image to upload into one of the photo views
            case AchievePhotoView.CODE_ACHIEVE_PHOTO:
                if(data != null) {
                    Uri uri = data.getParcelableExtra("uri");
                    String path = data.getStringExtra("path");
                    if(uri != null) {
                        // The "viewId" extra tells which view started the pick. The default 0
                        // matches no case, so such an image is dropped.
                        int viewId = data.getIntExtra("viewId", 0);
                        switch (viewId) {
                            case R.id.upload_apv:
                                mUploadView.upload(uri, path);
                                break;
                            case R.id.coach_image_apv1:
                                mCoachImageView1.upload(uri, path);
                                break;
                            case R.id.coach_image_apv2:
                                mCoachImageView2.upload(uri, path);
                                break;
                            case R.id.upload_schedule_apv:
                                mUploadScheduleView.upload(uri, path);
                                break;
                            // The gallery and honor views append the new image, while the
                            // single-photo views above replace theirs.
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
                Log.i(TAG, data + "=======================");
                if(data != null) {
                    // Only a non-null "geo" Address replaces the current choice; an empty result
                    // leaves the previous district in place.
                    mChooseAddress = data.getParcelableExtra("geo");
                    if(mChooseAddress != null) {
                        mDistrictView.setText(mChooseAddress.getName());
                    }
                }
                break;
        }
        // The base class still sees every result, including the two handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    private void doModify() {
        if(checkBeforeRequest()) {
            requestModifyInfo();
        }
    }

    private void requestQueryInfo() {
        // The query sends no parameters of its own; getHttpParamWrapper receives null.
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    /**
     * Required text fields are always sent, even when empty, whereas lang, head image, schedule
     * and introduction are added only when non-empty. The server therefore sees those keys as
     * missing rather than blank.
     */
    private void requestModifyInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("name", mNameView.getText().toString());
        if(mChooseAddress != null) {
            params.put("appCity", mChooseAddress.getId());
        }
        params.put("tel", mPhoneView.getText().toString());
        params.put("liupai", mGenreView.getText().toString());
        params.put("money", mFeeView.getText().toString());
        params.put("contact", mContactNameView.getText().toString());
        params.put("mobile", mContactPhoneView.getText().toString());
        params.put("address", mAddressView.getText().toString());
        if(!TextUtils.isEmpty(mLangView.getText().toString())) {
            params.put("waiyu", mLangView.getText().toString());
        }

        if(!TextUtils.isEmpty(mUploadView.getUploadUrl())) {
            params.put("pic1", mUploadView.getUploadUrl());
        }
        if(!TextUtils.isEmpty(mUploadScheduleView.getUploadUrl())) {
            params.put("timeTable", mUploadScheduleView.getUploadUrl());
        }

        // Gallery images fill pic2 upward, since pic1 is the head image. For example, 2 uploaded
        // images give pic2 and pic3 URLs, and the padding loop sets pic4 and pic5 to "".
        int size = 0;
        List<String> picList = mPictureView.getUploadUrlList();
        if(picList != null && !picList.isEmpty()) {
            size = picList.size();
            for (int i=0;i<size;i++) {
                params.put("pic" + (i+2), picList.get(i));
            }
        }
        for (int i=size;i<4;i++) {
            params.put("pic" + (i+2), "");
        }

        // Honors use slots ry1 to ry4, their names content1 to content4 ("content" is the
        // introduction).
        List<Honor> honorList = mHonorView.getHonorList();
        // Same slot scheme for honors. One honor gives ry1 and content1, then ry2 to ry4 are set
        // to "", while content2 to content4 are not sent.
        size = 0;
        if(honorList != null && !honorList.isEmpty()) {
            size = honorList.size();
            for (int i=0;i<honorList.size();i++) {
                params.put("ry" + (i+1), honorList.get(i).getUploadUrl());
                params.put("content" + (i+1), honorList.get(i).getName());
            }
        }
        for (int i=size;i<4;i++) {
            params.put("ry" + (i+1), "");
        }
        if(!TextUtils.isEmpty(mResumeView.getText())) {
            params.put("content", mResumeView.getText().toString());
        }

        // Both coach blocks are always sent. A photo value that StringUtil.isRealUrl rejects,
        // including null or empty, is sent as "" so the key is never absent.
        String url = mCoachImageView1.getUploadUrl();
        if(StringUtil.isRealUrl(url)) {
            params.put("jl1photo", url);
        } else {
            params.put("jl1photo", "");
        }
        params.put("jl1name", mCoachNameView1.getText().toString());
        params.put("jl1username", mCoachUserNameView1.getText().toString());
        params.put("jl1desc", mCoachResumeView1.getText().toString());

        url = mCoachImageView2.getUploadUrl();
        if(StringUtil.isRealUrl(url)) {
            params.put("jl2photo", url);
        } else {
            params.put("jl2photo", "");
        }
        params.put("jl2name", mCoachNameView2.getText().toString());
        params.put("jl2username", mCoachUserNameView2.getText().toString());
        params.put("jl2desc", mCoachResumeView2.getText().toString());

        request(R.string.action_modify_club, getHttpParamWrapper(params));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        // Responses are matched to the action string id they were requested with; any other action
        // id is ignored.
        switch (actionResourceId) {
            case R.string.action_get_user:
                postGetInfo(response);
                break;
            case R.string.action_modify_club:
                postModifyInfo(response);
                break;
        }
    }

    private void postGetInfo(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException if "user" is absent; the exception propagates out of
        // onPostRequestSuccess.
        Club club = Club.fromJson(response.getJSONObject("user"));
        mNameView.setText(club.getName());
        // Rebuilding mChooseAddress from the loaded club lets an unchanged resubmit still send
        // appCity. Without it, a modify would drop the district id.
        if(!TextUtils.isEmpty(club.getDistrictCode())) {
            mChooseAddress = new Address(club.getDistrictCode(), club.getDistrict());
        }
        mDistrictView.setText(club.getDistrict());
        mAddressView.setText(club.getAddress());
        mPhoneView.setText(club.getTel());
        mGenreView.setText(club.getGenre());
        mFeeView.setText(club.getFeeStr());
        mResumeView.setText(club.getIntroduce());
        mPictureView.setUrlList(club.getPropagandaImageList());
        mContactNameView.setText(club.getContactName());
        mContactPhoneView.setText(club.getContactPhone());
        mHonorView.setHonorList(club.getHonorList());

        // setUploadUrl is needed besides the preview: checkBeforeRequest requires a head image
        // URL, so an existing image counts without re-uploading.
        if(StringUtil.isRealUrl(club.getImage())) {
            mUploadView.setImageURI(Uri.parse(club.getImage()));
            mUploadView.setUploadUrl(club.getImage());
        }
        if(StringUtil.isRealUrl(club.getTimeTable())) {
            mUploadScheduleView.setImageURI(Uri.parse(club.getTimeTable()));
            mUploadScheduleView.setUploadUrl(club.getTimeTable());
        }

        // Only the first two coaches map onto the two form rows; any further coaches are neither
        // shown nor resubmitted.
        List<Coach> coachList = club.getCoachList();
        if(coachList != null && !coachList.isEmpty()) {
            if(coachList.size() >= 1) {
                Coach coach = coachList.get(0);
                mCoachImageView1.setImageURI(Uri.parse(coach.getAvatar()));
                mCoachImageView1.setUploadUrl(coach.getAvatar());
                mCoachNameView1.setText(coach.getName());
                mCoachUserNameView1.setText(coach.getLoginName());
                mCoachResumeView1.setText(coach.getIntroduce());
            }
            if(coachList.size() >= 2) {
                Coach coach = coachList.get(1);
                mCoachImageView2.setImageURI(Uri.parse(coach.getAvatar()));
                mCoachImageView2.setUploadUrl(coach.getAvatar());
                mCoachNameView2.setText(coach.getName());
                mCoachUserNameView2.setText(coach.getLoginName());
                mCoachResumeView2.setText(coach.getIntroduce());
            }
        }
        mLangView.setText(club.getLang());
    }

    private void postModifyInfo(JSONObject response) {
        // In modify mode the user returns to the previous screen. Otherwise the flags clear the
        // task so HomeActivity becomes the only activity.
        if(mOperator == ModifyUserActivity.OPERATOR_MODIFY) {
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Checks run in order, and the first failure ends validation. The head image and introduction
     * print their own messages here. For failures reported by a LabelView's check(), the branch is
     * empty and this method only returns false. Fee, contacts, gallery, schedule, honors and
     * language are not checked.
     */
    private boolean checkBeforeRequest() {
        String headPic = mUploadView.getUploadUrl();
        if(TextUtils.isEmpty(headPic)) {
            printErrorInfo(getString(R.string.head_pic_cannot_be_empty));
        } else if(!mNameView.check()) {
        } else if(!mDistrictView.check()) {
        } else if(!mAddressView.check()) {
        } else if(!mPhoneView.check()) {
        } else if(!mGenreView.check()) {
        } else if(TextUtils.isEmpty(mResumeView.getText())) {
            printErrorInfo(getString(R.string.club_introduce_cant_be_empty));
        } else {
            // Each coach row passes when avatar and name are both empty or both set. For example,
            // a name without an avatar asks for the avatar, and an avatar without a name asks for
            // the name.
            String url = mCoachImageView1.getUploadUrl();
            if(TextUtils.isEmpty(url)) {
                if(!TextUtils.isEmpty(mCoachNameView1.getText())) {
                    printErrorInfo(getString(R.string.please_input_coach_avatar));
                    return false;
                }
            } else if(!TextUtils.isEmpty(mCoachNameView1.getText())) {

            } else{
                printErrorInfo(getString(R.string.please_input_coach_name));
                return false;
            }

            url = mCoachImageView2.getUploadUrl();
            if(TextUtils.isEmpty(url)) {
                if(!TextUtils.isEmpty(mCoachNameView2.getText())) {
                    printErrorInfo(getString(R.string.please_input_coach_avatar));
                    return false;
                }
            } else if(!TextUtils.isEmpty(mCoachNameView2.getText())) {

            } else{
                printErrorInfo(getString(R.string.please_input_coach_name));
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPreUpload() {
        // Paired with onPostUpload; both are invoked through the OnUploadCallback registered on
        // each upload view.
        showProgressBar();
    }

    @Override
    public void onPostUpload() {
        // Hides the progress bar shown by onPreUpload once an upload view reports that its upload
        // has finished.
        hideProgressBar();
    }
}
