/*
 * Displays a chosen address as a label beside an arrow button, and tapping either opens a
 * StaticAddressDialog that reports back through this view's OnAddressChosenCallback methods.
 * sure() writes the picked address into the label and cancel() leaves it unchanged, while check()
 * fails when the label is still empty. setOnClickListener is redirected to the two children, so
 * calling it replaces the dialog opener.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

public class ChooseAddressView extends RelativeLayout implements ITextComponent, OnAddressChosenCallback, Checkable {

    public static final int REQUEST_CHOOSE_ADDRESS = 0x3001;
    private TextView mTextView;
    private ImageButton mIndicatorView;

    public ChooseAddressView(Context context) {
        super(context);

        mTextView = new BaseTextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        layoutParams.addRule(ALIGN_PARENT_START, TRUE);
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        addView(mTextView, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mIndicatorView = new ImageButton(context);
        mIndicatorView.setImageResource(R.mipmap.ic_arrow_right);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        layoutParams.addRule(ALIGN_PARENT_END, TRUE);
        mIndicatorView.setBackground(null);
        addView(mIndicatorView, layoutParams);

        mTextView.setOnClickListener(mClickListener);
        mIndicatorView.setOnClickListener(mClickListener);
    }

    /**
     * Creates a new dialog on each tap, passing this view as the callback that receives the
     * result.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            StaticAddressDialog dialog = new StaticAddressDialog(getContext(), ChooseAddressView.this);
            dialog.show();
        }
    };


    @Override
    public TextView displayLabel() {
        return mTextView;
    }

    @Override
    public void setEditable(boolean isEditable) {
        mIndicatorView.setVisibility(isEditable ? VISIBLE : GONE);
        // The label keeps its click listener but takes no taps while read-only; the arrow is gone.
        mTextView.setClickable(isEditable);
        setClickable(isEditable);
    }

    @Override
    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void sure(String address) {
        if (mTextView != null)
            mTextView.setText(address);
    }

    /**
     * Sends the listener to the label and arrow instead of this layout, replacing mClickListener
     * on both, so a caller's listener stops the dialog from opening.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mTextView.setOnClickListener(l);
        mIndicatorView.setOnClickListener(l);
    }

    /**
     * Ignores tag and options; an empty label always fails and shows a fixed error on the label.
     */
    @Override
    public boolean check(String tag, Checkable.Options options) {
        if (TextUtils.isEmpty(mTextView.getText())) {
            mTextView.setError("所在地区不能为空");
            return false;
        } else {
            return true;
        }
    }
}
