/*
 * Image view that shows a phone icon and, on click, either asks for the CALL_PHONE permission or,
 * once it is granted, places a call to the number held in the string resources.
 */
package com.elrinex.app.zlsdk.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elrinex.app.zlsdk.R;

public class TelImageView extends ImageView {
    public TelImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setImageResource(R.mipmap.ic_tel);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The context must be an Activity for this cast; the result arrives there
                    // under request code 256, and this click does not place the call, so a later
                    // tap does.
                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.CALL_PHONE}, 256);
                } else {
                    // ACTION_CALL places the call directly, which is why the permission is checked
                    // first.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + context.getString(R.string.tel)));
                    context.startActivity(intent);
                }
            }
        });
    }
}
