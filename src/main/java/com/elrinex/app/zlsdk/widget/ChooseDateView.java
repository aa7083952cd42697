/*
 * Shows a date or period as a label beside an arrow, and a tap opens a DatePickerDialog given the
 * label, the picker type and whether a period year is shown. On OK the dialog calls onClick, which
 * writes either the period text or a zero-padded year-month-day string into the label. The type
 * and period-year flag are read at tap time, so setType and setShowPeriodYear apply to the next
 * dialog opened. check() fails on an empty label only when the caller asks for it through Options.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

public class ChooseDateView extends RelativeLayout implements ITextComponent, OnDateChosenCallback, DatePickerDialog.OnOkButtonClickListener, Checkable {

    private TextView mTextView;
    private ImageButton mIndicatorView;
    private boolean mNotEmpty;
    private int mType;
    private String mTag;
    private boolean mShowPeriodYear;

    /**
     * Builds an optional field with a plain label and no tag.
     */
    public ChooseDateView(Context context) {
        this(context, false, null);
    }

    public ChooseDateView(Context context, boolean notEmpty, String tag) {
        super(context);

        mNotEmpty = notEmpty;
        mTag = tag;
        // A required field gets a NotEmptyTextView carrying the tag; otherwise a plain
        // BaseTextView.
        if (notEmpty) {
            mTextView = new NotEmptyTextView(context, tag);
        } else {
            mTextView = new BaseTextView(context);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        layoutParams.addRule(ALIGN_PARENT_START, TRUE);
        mTextView.setTextColor(Color.BLACK);
        addView(mTextView, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mIndicatorView = new ImageButton(context);
        mIndicatorView.setImageResource(R.mipmap.ic_arrow_right);
        layoutParams.addRule(CENTER_VERTICAL, TRUE);
        layoutParams.addRule(ALIGN_PARENT_END, TRUE);
        mIndicatorView.setBackground(null);
        addView(mIndicatorView, layoutParams);

        setOnClickListener(mClickListener);
        mIndicatorView.setOnClickListener(mClickListener);
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog is built per tap, so it always sees the current mType and
            // mShowPeriodYear.
            DatePickerDialog dialog = new DatePickerDialog(getContext(), mTextView, mType, mShowPeriodYear);
            dialog.setOkButtonListener(ChooseDateView.this);
            dialog.show();
        }
    };

    @Override
    public TextView displayLabel() {
        return mTextView;
    }

    /**
     * Read-only hides the arrow and makes this layout unclickable, which blocks the picker because
     * its listener sits on this layout.
     */
    @Override
    public void setEditable(boolean isEditable) {
        mIndicatorView.setVisibility(isEditable ? VISIBLE : GONE);
        setClickable(isEditable);
    }

    @Override
    public void setText(CharSequence text) {
        if (mTextView != null)
            mTextView.setText(text);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void sure(String text) {
        if (mTextView != null)
            mTextView.setText(text);
    }

    @Override
    public void onClick(TextView displayView, int year, int month, int day, String period) {
        // A year of 0 marks a period choice, shown as given; otherwise month and day are padded to
        // two digits, so month 3 and day 7 become 03 and 07 while 11 stays 11.
        if (year == 0) {
            mTextView.setText(period);
        } else {
            String monthStr = month + "";
            if (month < 10) monthStr = "0" + month;
            String dayStr = day + "";
            if (day < 10) dayStr = "0" + day;
            mTextView.setText(year + "-" + monthStr + "-" + dayStr);
        }
    }

    @Override
    public boolean check(String tag, Checkable.Options options) {
        // A null tag becomes empty so the error text does not start with the word null.
        if (tag == null) tag = "";
        CharSequence text = mTextView.getText();
        // Failing needs options.notEmpty set; null options or a non-empty label pass.
        if (options != null
                && options.notEmpty
                && TextUtils.isEmpty(text)) {
            mTextView.setError(tag + "不能为空");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passed to the next DatePickerDialog as its type; that dialog decides what each value means.
     */
    public void setType(int type) {
        mType = type;
    }

    public void setShowPeriodYear(boolean showPeriodYear) {
        this.mShowPeriodYear = showPeriodYear;
    }

    /**
     * Watches the label, so the listener also sees text written by onClick, sure and setText.
     */
    public void addTextChangedListener(TextWatcher listener) {
        mTextView.addTextChangedListener(listener);
    }
}
