/*
 * Phone-number input limited to 11 characters whose check requires non-empty text matching the
 * reg_mobile pattern, reporting failures through setError.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.R;

public class PhoneEditText extends FormatEditText {

    public PhoneEditText(Context context) {
        super(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void init() {
        super.init();
        setInputType(InputType.TYPE_CLASS_PHONE);
        // The filter only stops typing past 11 characters; the pattern check still decides whether
        // the number is valid.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    @Override
    public boolean check(String title, Checkable.Options options) {
        // title and options are ignored; true only when both checks pass.
        boolean result = false;

        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            setError(mContext.getString(R.string.error_mobile_empty));
        } else if (!text.toString().matches(mContext.getString(R.string.reg_mobile))) {
            setError(mContext.getString(R.string.error_mobile_format));
        } else {
            result = true;
        }

        return result;
    }

}
