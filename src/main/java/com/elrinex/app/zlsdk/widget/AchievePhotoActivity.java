/*
 * Picker shown as a bottom sheet that gets a photo from the camera or gallery, has the Crop
 * library crop it square, and returns the result to its caller. Each step is an activity or
 * permission result keyed by request code. A granted permission resumes the step that asked for
 * it, and a capture or pick result starts the crop into cropDestUri. The crop result puts viewId,
 * the uri and its path in the reply and finishes. A cancelled step leaves the picker open.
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
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Bottom-anchored picker offering take photo, choose photo or cancel. The photo is cropped to a
 * square, then the caller's viewId, the cropped uri and its file path are returned.
 */
public class AchievePhotoActivity extends Activity {
    /**
     * Used both as permission and activity request codes. onActivityResult tells steps apart by
     * code alone, so these must differ from each other and from Crop.REQUEST_CROP.
     */
    private static final int REQUEST_PHOTO_CAPTURE = 0x1001;
    private static final int REQUEST_PHOTO_SELECT = 0x1002;
    private Uri takeDestUri;
    private Uri cropDestUri;
    /**
     * The caller's id, 0 when absent, returned unchanged so the caller knows which view started
     * the pick.
     */
    private int viewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_achieve_photo);
        // Full width, as tall as its content, anchored to the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewId = getIntent().getIntExtra("viewId", 0);

        // The camera writes to the same photo.jpg every time, while the crop file name is
        // timestamped so each opening of the picker writes a new file.
        takeDestUri = Uri.fromFile(new File(getExternalCacheDir(), "photo.jpg"));
        cropDestUri = Uri.fromFile(new File(getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 6 and later the camera permission is requested first, and
                // onRequestPermissionsResult calls takePhoto once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(AchievePhotoActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AchievePhotoActivity.this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_PHOTO_CAPTURE);
                } else {
                    takePhoto();
                }
            }
        });
        findViewById(R.id.select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same pattern guards the gallery pick with the storage read permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(AchievePhotoActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AchievePhotoActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PHOTO_SELECT);
                } else {
                    Crop.pickImage(AchievePhotoActivity.this, REQUEST_PHOTO_SELECT);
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

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takeDestUri);
        // If no app handles the capture intent, nothing happens and the picker stays open.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PHOTO_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK moves on to the next step.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_CAPTURE) {
                Crop.of(takeDestUri, cropDestUri).asSquare().start(this);
            } else if (requestCode == REQUEST_PHOTO_SELECT) {
                // The gallery returns the picked image's uri in data.
                Crop.of(data.getData(), cropDestUri).asSquare().start(this);
            } else if (requestCode == Crop.REQUEST_CROP) {
                Uri uri = Crop.getOutput(data);
                Intent intent = new Intent();
                intent.putExtra("viewId", viewId);
                intent.putExtra("uri", uri);
                // The crop output is a file uri, so its path is the file's path.
                intent.putExtra("path", uri.getPath());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.RESULT_ERROR carries the exception whose message is shown.
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for one permission, so only the first result is checked, and a denial
        // does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_PHOTO_CAPTURE) {
                takePhoto();
            } else if (requestCode == REQUEST_PHOTO_SELECT) {
                Crop.pickImage(this, REQUEST_PHOTO_SELECT);
            }
        }
    }
}
