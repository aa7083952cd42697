/*
 * Verification code input limited to 6 characters on a numeric keyboard that, when checked, sets
 * an error unless the text is non-empty and fully matches a pattern from the string resources.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.R;

public class VerifyCodeEditText extends FormatEditText {
    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        // Replaces any earlier filter array with a single 6-character limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Numeric input type only brings up the number keyboard; the pattern check below decides
        // validity.
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public boolean check(String param, Checkable.Options options) {
        boolean isFormatRight = false;

        Editable text = getText();
        if (TextUtils.isEmpty(text)) {
            setError(mContext.getString(R.string.error_verify_code_empty));
        } else if (!text.toString().matches(mContext.getString(R.string.reg_verify_code))) {
            setError(mContext.getString(R.string.error_verify_code_format));
        } else {
            isFormatRight = true;
        }

        return isFormatRight;
    }
}
