/*
 * Shows the selected text next to an arrow button. Tapping either one opens an ArrayDialog over
 * mItemValues, starting at the current selection. The dialog calls back onClick with the chosen
 * index, which updates the label and mSelection. It also notifies OnItemChangeListener when the
 * index differs from the last one picked. mSelection is also set by setText when the text matches
 * an item, and can be saved to and restored from SharedPreferences keyed by the view's tag.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

public class DropdownView extends RelativeLayout implements ITextComponent, ArrayDialog.OnOkButtonClickListener, Checkable, Restorable {
    private TextView mTextView;
    private ImageView mIndicatorView;
    private String[] mItemValues;
    /**
     * Index into mItemValues, or -1 when nothing has been chosen.
     */
    private int mSelection = -1;
    /**
     * Last index picked in the dialog. Only onClick updates it, so a selection made through
     * setText or restoreData still counts as a change the first time it is picked in the dialog.
     */
    private int mPreSelectedIndex = -1;
    private OnItemChangeListener mOnItemChangeListener;

    public DropdownView(Context context) {
        super(context);

        mTextView = new BaseTextView(context);
        LayoutParams textParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        textParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        addView(mTextView, textParams);

        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        mIndicatorView = new ImageButton(context);
        mIndicatorView.setImageResource(R.mipmap.ic_arrow_right);
        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        mIndicatorView.setBackground(null);
        addView(mIndicatorView, indicatorParams);

        mTextView.setOnClickListener(mClickListener);
        mIndicatorView.setOnClickListener(mClickListener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mTextView.setOnClickListener(l);
        mIndicatorView.setOnClickListener(l);
    }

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

    public void setItemValues(String[] itemValues) {
        mItemValues = itemValues;
    }

    @Override
    public void setText(CharSequence text) {
        mTextView.setText(text);
        // Every item is compared, so with duplicate values the last matching index wins; text that
        // matches nothing leaves mSelection unchanged.
        if (mItemValues != null && mItemValues.length > 0 && !TextUtils.isEmpty(text)) {
            for (int i = 0; i < mItemValues.length; i++) {
                if (mItemValues[i].equals(text.toString())) {
                    mSelection = i;
                }
            }
        }
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int selection) {
        mSelection = selection;
    }

    @Override
    public void onClick(TextView displayText, int position) {
        mSelection = position;
        displayText.setText(mItemValues[position]);
        if (mOnItemChangeListener != null && mPreSelectedIndex != position) {
            mOnItemChangeListener.onChange(this, mItemValues[position]);
        }
        mPreSelectedIndex = position;
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            ArrayDialog arrayDialog = new ArrayDialog(getContext(), mTextView, mItemValues, mSelection);
            arrayDialog.setOkButtonListener(DropdownView.this);
            arrayDialog.show();
        }
    };

    @Override
    public boolean check(String error, Options options) {
        boolean isValid = true;
        if (error == null) {
            error = "";
        }
        CharSequence text = mTextView.getText();
        if (options != null) {
            if (options.notEmpty) {
                if (TextUtils.isEmpty(text)) {
                    isValid = false;
                    mTextView.setError(error + "不能为空");
                }
            }
        }
        return isValid;
    }

    @Override
    public void saveData() {
        Context context = getContext();
        String tag = String.valueOf(getTag());
        if (context == null || TextUtils.isEmpty(tag)) {
            return;
        }
        // All views in one activity share a preference file named after the context's class, so
        // each view needs its own tag.
        SharedPreferences sp = getContext().getSharedPreferences(context.getClass().getSimpleName(),
                Context.MODE_PRIVATE);
        sp.edit().putInt(tag, mSelection).apply();
    }

    @Override
    public void restoreData() {
        Context context = getContext();
        String tag = null;
        if (getTag() != null) {
            tag = String.valueOf(getTag());
        }
        if (context == null || TextUtils.isEmpty(tag)) {
            return;
        }
        SharedPreferences sp = getContext().getSharedPreferences(context.getClass().getSimpleName(),
                Context.MODE_PRIVATE);
        // With no stored key, the default 0 selects the first item.
        int selection = sp.getInt(tag, 0);

        // Item values must be set before restoring, otherwise nothing is restored; so is a stored
        // -1, nothing chosen.
        if (mItemValues != null && mItemValues.length > 0 && selection >= 0) {
            mSelection = selection;
            mTextView.setText(mItemValues[selection]);
        }

    }

    public void setOnItemChangeListener(OnItemChangeListener l) {
        this.mOnItemChangeListener = l;
    }

    public interface OnItemChangeListener {
        void onChange(View view, CharSequence selected);
    }
}
