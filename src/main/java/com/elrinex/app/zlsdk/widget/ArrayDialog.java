/*
 * Bottom-anchored dialog that shows an array of strings on a wheel and reports the picked index
 * through OnOkButtonClickListener. OK dismisses first and then passes the caller's TextView with
 * the wheel's current index, so the listener can write the choice into it; cancel only dismisses.
 */
package com.elrinex.app.zlsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.galvovan.wheel.WheelView;
import com.galvovan.wheel.adapters.ArrayWheelAdapter;

public class ArrayDialog extends Dialog {

    private OnOkButtonClickListener okButtonListener = null;
    private String[] mValues;
    private int mCurrentIndex;
    private WheelView mWheel;
    private static ArrayDialog dialog;

    public ArrayDialog(Context context, TextView displayView, String[] values) {
        // Starts on the first value.
        this(context, displayView, values, 0);
    }

    public ArrayDialog(Context context, TextView displayView, String[] values, int currentIndex) {
        super(context);
        this.mValues = values;
        this.mCurrentIndex = currentIndex;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_array);
        // Must follow setContentView, since fillData finds the wheel in the inflated layout.
        fillData();
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayDialog.this.dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayDialog.this.dismiss();
                if (okButtonListener != null) {
                    // The listener is read at click time, so one set after the dialog is shown
                    // still applies.
                    okButtonListener.onClick(displayView, mWheel.getCurrentItem());
                }

            }
        });
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no window background, the layout's own background forms the whole visible dialog.
        getWindow().setBackgroundDrawable(null);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void fillData() {
        mWheel = (WheelView) findViewById(R.id.id_value);
        mWheel.setViewAdapter(new ArrayWheelAdapter<>(getContext(), R.layout.wheel_item, android.R.id.text1, mValues));
        // The starting index is applied after the adapter is set, so it refers to a position in
        // mValues.
        mWheel.setCurrentItem(mCurrentIndex);
    }

    public interface OnOkButtonClickListener {
        public void onClick(TextView displayView, int currentIndex);
    }

    public void setOkButtonListener(OnOkButtonClickListener okButtonListener) {
        this.okButtonListener = okButtonListener;
    }

}
