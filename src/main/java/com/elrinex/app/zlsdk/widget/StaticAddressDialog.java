/*
 * Shows a full-width dialog at the bottom of the screen with a wheel over a string array from
 * resources. The OK button passes the selected string to the callback, and the cancel button calls
 * cancel. Both buttons dismiss the dialog first.
 */
package com.elrinex.app.zlsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elrinex.app.zlsdk.R;
import com.galvovan.wheel.WheelView;
import com.galvovan.wheel.adapters.ArrayWheelAdapter;

/**
 * Bottom wheel picker over the regions shipped with the app (R.array.static_address); OK reports
 * the chosen name to the callback, cancel reports the cancel.
 */
public class StaticAddressDialog extends Dialog {

    public StaticAddressDialog(Context context, final OnAddressChosenCallback callback) {
        super(context);
        // Window features have to be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_array);
        final String[] addresses = context.getResources().getStringArray(R.array.static_address);
        final WheelView wheel = (WheelView) findViewById(R.id.id_value);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(context, R.layout.wheel_item, android.R.id.text1, addresses));
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.cancel();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The wheel's adapter is built over the same array, so the current item index
                // picks the shown string.
                callback.sure(addresses[wheel.getCurrentItem()]);
            }
        });
        // The window gets the full screen width and the height of its content. A null background
        // drops the default dialog frame.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(null);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
