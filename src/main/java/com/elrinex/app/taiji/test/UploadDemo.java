/*
 * Hosts an AchievePhotoView and, when a result comes back under its photo request code, hands the
 * returned image Uri and path to the view for upload. Other request codes pass straight to the
 * base class.
 */
package com.elrinex.app.taiji.test;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.AsyncActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;

public class UploadDemo extends AsyncActivity {
    @Autowired(id = R.id.upload_apv) private AchievePhotoView mUploadView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_upload);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only CODE_ACHIEVE_PHOTO is handled. The upload needs non-null data holding a non-null
        // "uri" extra, while "path" may be null and is passed as it is; resultCode plays no part
        // here.
        switch (requestCode) {
            case AchievePhotoView.CODE_ACHIEVE_PHOTO:
                if (null != data) {
                    // 获取图片的Uri和路径
                    Uri uri = data.getParcelableExtra("uri");
                    String path = data.getStringExtra("path");
                    if (null != uri) {
                        // 上传图片
                        mUploadView.upload(uri, path);
                    }
                }
                break;
        }
        // Runs for every request code after the switch, so the base class sees the photo result
        // too.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
