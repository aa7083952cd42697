/*
 * Shows a bottom-anchored chooser window that lets the user record a new video with the system
 * camera or pick one from the gallery, then hands the chosen video back to the activity that
 * started it. Each button first checks the runtime permission it needs; if the permission is
 * missing, it is requested, and onRequestPermissionsResult launches the same intent once it is
 * granted. The request codes double as permission request codes, and onActivityResult ignores
 * which one came back, so a recorded and a picked video are returned the same way, tagged with the
 * viewId received at launch.
 */
package com.elrinex.app.zlsdk.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class AchieveVideoActivity extends Activity {
    private int layoutResId = 0;
    private static final int REQUEST_VIDEO_CAPTURE = 0x1001;
    private static final int REQUEST_VIDEO_SELECT = 0x1002;
    private Uri takeDestUri;
    private int viewId;
    private static final String TAG = "AchieveVideoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A caller may swap in its own layout through the "layoutResId" extra; any layout used
        // must contain take_video, select_video and tv_cancel, because onPostCreate looks them up
        // and attaches listeners to them.
        layoutResId = getIntent().getIntExtra("layoutResId", R.layout.dialog_achieve_video);
        setContentView(layoutResId);
        // Anchors the window to the bottom edge, spanning the full width with only the height its
        // content needs.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Intent intent = getIntent();
        if (intent != null) {
            // viewId stays 0 when the extra is absent; it is only echoed back in the result so the
            // caller can tell which view asked for the video.
            viewId = intent.getIntExtra("viewId", 0);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        takeDestUri = Uri.fromFile(new File(getExternalCacheDir(), "video.mp4"));
        findViewById(R.id.take_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用系统相机申请拍照权限回调
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(AchieveVideoActivity.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AchieveVideoActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_VIDEO_CAPTURE);

                } else {//调用系统相机
                    Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // The capture intent starts only when some activity can handle it, which
                    // avoids an ActivityNotFoundException on devices without a video recorder;
                    // otherwise the tap does nothing.
                    if (captureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(captureIntent, REQUEST_VIDEO_CAPTURE);
                    }
                }

            }
        });

        findViewById(R.id.select_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用相册时申请相册的权限回调
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(AchieveVideoActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(AchieveVideoActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_VIDEO_SELECT);

                } else {//调用系统相册
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pickIntent.setType("video/*");
                    startActivityForResult(pickIntent, REQUEST_VIDEO_SELECT);
                }

            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any successful result, capture or pick, finishes with RESULT_OK carrying the viewId, the
        // content uri from data and the file path that StringUtil.getPath resolves from it; other
        // result codes leave this window open.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("viewId", viewId);
            intent.putExtra("uri", data.getData());
            intent.putExtra("path", StringUtil.getPath(this, data.getData()));
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.RESULT_ERROR is the crop library's error code; its message is shown briefly and
            // the window stays open.
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //调用系统相机申请拍照权限回调
        if (requestCode == REQUEST_VIDEO_CAPTURE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The tip toast appears only on this just-granted path, not when the permission
                // was already held at the click.
                Toast.makeText(this, getString(R.string.take_video_tip1), Toast.LENGTH_LONG).show();
                Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (captureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(captureIntent, REQUEST_VIDEO_CAPTURE);
                }

            }
        }
        if (requestCode == REQUEST_VIDEO_SELECT && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("video/*");
                startActivityForResult(pickIntent, REQUEST_VIDEO_SELECT);

            }
        }
    }
}
