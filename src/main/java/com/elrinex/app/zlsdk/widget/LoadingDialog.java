/*
 * Shows a centred, non-cancellable dialog whose image spins with the rotate animation, over a
 * transparent window background so only the layout content is visible.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elrinex.app.zlsdk.R;

public class LoadingDialog extends AppCompatDialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        View view = findViewById(R.id.image);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        view.startAnimation(animation);

        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches don't close it; the caller must dismiss it.
        setCancelable(false);
    }

    @Override
    public void show() {
        // A new rotate animation is started after each show, so the image spins again when the
        // dialog is shown again after a dismiss.
        super.show();

        View view = findViewById(R.id.image);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        view.startAnimation(animation);
    }
}
