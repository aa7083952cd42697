/*
 * Username input that caps entries at 20 characters and, when checked, sets an error unless the
 * text is non-empty and fully matches a pattern from the string resources.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.R;

public class UserNameEditText extends FormatEditText {
    public UserNameEditText(Context context) {
        super(context);
    }

    public UserNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        // setFilters replaces the whole filter array, so any filter installed earlier is dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    @Override
    public boolean check(String param, Checkable.Options options) {
        boolean isFormatRight = false;

        Editable text = getText();
        if (TextUtils.isEmpty(text)) {
            setError(mContext.getString(R.string.error_user_name_empty));
        } else if (!text.toString().matches(mContext.getString(R.string.reg_user_name))) {
            setError(mContext.getString(R.string.error_user_name_format));
        } else {
            isFormatRight = true;
        }

        return isFormatRight;
    }
}
