/*
 * Student profile form used by ModifyUserActivity both to register and to edit. In init it wires
 * the district picker and the OK button and asks the host, when it implements
 * OnReturnModeCallBack, for the mode; in modify mode it loads the current user and prefills every
 * field. Picker results arrive through onActivityResult: a photo is uploaded through mUploadView,
 * and an address sets the district label and mChooseAddress. The modify request carries only the
 * fields that are not empty, and its success either finishes the host with RESULT_OK or, when
 * registering, starts HomeActivity in a fresh task.
 */
package com.elrinex.app.taiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Student;
import com.elrinex.app.taiji.interfaces.OnReturnModeCallBack;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.entity.Address;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.ChooseAddressView;
import com.elrinex.app.zlsdk.widget.ChooseDateView;
import com.elrinex.app.zlsdk.widget.DatePickerDialog;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.OnUploadCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 学员个人信息
 */

public class ModifyStudentFragment extends AsyncFragment implements OnUploadCallback {

    @Autowired(id = R.id.upload_apv)
    private AchievePhotoView mUploadView;

    @Autowired(id = R.id.name_lbv)
    private LabelView mNameView;

    @Autowired(id = R.id.district_lbv)
    private LabelView mDistrictView;

    @Autowired(id = R.id.gender_lbv)
    private LabelView mGenderView;

    @Autowired(id = R.id.birthday_lbv)
    private LabelView mBirthdayView;

    @Autowired(id = R.id.phone_lbv)
    private LabelView mPhoneView;

    @Autowired(id = R.id.ok_tv)
    private View mOkView;

    /**
     * Holds the district whose id is sent as appCity; it is filled either by the address picker or
     * by the prefill from districtCode.
     */
    private Address mChooseAddress; // 选择地址

    /**
     * Mode from the host; it stays 0 when the host does not implement OnReturnModeCallBack, and
     * postModifyInfo then takes the registration branch.
     */
    private int mOperator;

    public ModifyStudentFragment() { }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_student, container, false);
    }

    @Override
    protected void init() {
        super.init();

        ((View) mDistrictView.getContentView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择地址
                Intent intent = new Intent(getActivity(), ChooseAddressLetterActivity.class);
                startActivityForResult(intent, ChooseAddressView.REQUEST_CHOOSE_ADDRESS);
            }
        });

        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 完成信息修改
                if (checkBeforeRequest()) {
                    requestModifyInfo();
                }
            }
        });

        if (getActivity() instanceof OnReturnModeCallBack) {
            mOperator = ((OnReturnModeCallBack) getActivity()).returnMode();
            // Only modify mode fetches existing data; in register mode the form starts empty.
            if (mOperator == ModifyUserActivity.OPERATOR_MODIFY) {
                requestQueryInfo();
            }
        }

        ((ChooseDateView) mBirthdayView.getContentView()).setType(DatePickerDialog.TYPE_HISTORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, requestCode + "  " + resultCode + "  4097");
        // Dispatch is by request code alone; resultCode is not checked, so a cancelled picker is
        // ignored only because its data is null.
        switch (requestCode) {
            case AchievePhotoView.CODE_ACHIEVE_PHOTO:
                // 选择拍照
                if (data != null) {
                    Uri uri = data.getParcelableExtra("uri");
                    String path = data.getStringExtra("path");
                    if (uri != null) {
                        // The upload starts only when a URI is returned; the path is passed along
                        // even when it is null.
                        mUploadView.upload(uri, path);
                    }
                }
                break;
            case ChooseAddressView.REQUEST_CHOOSE_ADDRESS:
                // 选择地址
                if (data != null) {
                    mChooseAddress = data.getParcelableExtra("geo");
                    if (mChooseAddress != null) {
                        // The label shows the address name, while the id kept in mChooseAddress is
                        // what the request sends.
                        mDistrictView.setText(mChooseAddress.getName());
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestQueryInfo() {
        request(R.string.action_get_user, getHttpParamWrapper(null));
    }

    private void requestModifyInfo() {

        // Only non-empty values go into the map: for example, name "Li" with an empty phone sends
        // name but no tel key.
        Map<String, String> param = new HashMap<>();

        String name = mNameView.getText().toString();
        String gender = mGenderView.getText().toString();
        String birthday = mBirthdayView.getText().toString();

        String district = null;
        // appCity is added only when an address exists and its id is non-empty; the district label
        // text itself is never sent.
        if (mChooseAddress != null) {
            district = mChooseAddress.getId();
            if (!TextUtils.isEmpty(district)) {
                param.put("appCity", district);
            }
        }

        String tel = mPhoneView.getText().toString();

        if (!TextUtils.isEmpty(name)) {
            param.put("name", name);
        }

        if (!TextUtils.isEmpty(gender)) {
            param.put("sex", gender);
        }

        if (!TextUtils.isEmpty(birthday)) {
            param.put("birthday", birthday);
        }

        if (!TextUtils.isEmpty(tel)) {
            param.put("tel", tel);
        }

        // This URL is either the prefilled avatar from postGetInfo or the result of a new upload,
        // so an unchanged avatar is sent again.
        String avatar = mUploadView.getUploadUrl();
        if (!TextUtils.isEmpty(avatar)) {
            param.put("photo", avatar);
        }

        request(R.string.action_modify_user, getHttpParamWrapper(param));
    }

    @Override
    public void onPostRequestSuccess(int actionResourceId, JSONObject response) throws JSONException {
        switch (actionResourceId) {
            case R.string.action_get_user:
                postGetInfo(response);
                break;
            case R.string.action_modify_user:
                postModifyInfo(response);
                break;
            case R.string.action_upload_file:
                postUpload(response);
                break;
        }
    }

    private void postGetInfo(JSONObject response) throws JSONException {
        JSONObject json = response.getJSONObject("user");
        Student student = Student.fromJson(json);

        // Both the image and the upload URL are set, so saving without choosing a new photo keeps
        // the existing avatar.
        if (StringUtil.isRealUrl(student.getAvatar())) {
            mUploadView.setImageURI(Uri.parse(student.getAvatar()));
            mUploadView.setUploadUrl(student.getAvatar());
        }
        mNameView.setText(student.getName());
        mDistrictView.setText(student.getDistrict());
        mGenderView.setText(student.getGender());
        String birthDay = student.getBirthDay();
        // Only the birthday is null-guarded; the other fields are set from the student as they
        // are.
        if (birthDay != null) {
            mBirthdayView.setText(birthDay);
        }
        // Rebuilding the address from districtCode lets an unchanged district still send appCity
        // when the form is saved.
        if (!TextUtils.isEmpty(student.getDistrictCode())) {
            mChooseAddress = new Address(student.getDistrictCode(), student.getDistrict());
        }

        mPhoneView.setText(student.getTel());
    }

    private void postUpload(JSONObject response) throws JSONException {
        // getString throws JSONException when url is absent, and the exception propagates to the
        // caller.
        String url = response.getString("url");
        if (url == null) {
            printErrorInfo(getString(R.string.fail_to_upload_file));
        }
    }

    private void postModifyInfo(JSONObject response) throws JSONException {
        // 设置成功后, jump to page
        if (mOperator == ModifyUserActivity.OPERATOR_MODIFY) {
            // The result is set before finish so the caller receives RESULT_OK; the static
            // sNeedRefresh flag on MineStudentFragment is then raised.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            MineStudentFragment.sNeedRefresh = true;
        } else {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from HomeActivity
            // cannot return to the registration form.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private boolean checkBeforeRequest() {
        // Name, gender, district and phone are required, checked in that order with
        // short-circuiting; birthday and photo are optional.
        return mNameView.check() && mGenderView.check() && mDistrictView.check() && mPhoneView.check();
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    public void onPreUpload() {
        // Upload callbacks toggle the host's progress bar around a photo upload.
        showProgressBar();
    }

    @Override
    public void onPostUpload() {
        hideProgressBar();
    }
}
