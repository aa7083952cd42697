/*
 * An invite-code field limited to six characters. Its no-argument check() accepts empty input;
 * otherwise the text must match the reg_invite_code pattern, and an error is set when it does not.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.R;

public class InviteCodeEditText extends FormatEditText {
    public InviteCodeEditText(Context context) {
        super(context);
    }

    public InviteCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        setFilters(filters);
    }

    @Override
    public boolean check() {
        CharSequence cs = getText();
        if (!TextUtils.isEmpty(cs) && !cs.toString().matches(mContext.getString(R.string.reg_invite_code))) {
            setError(mContext.getString(R.string.error_invite_code_format));
            return false;
        }
        return true;
    }

    @Override
    public boolean check(String error, Options options) {
        return true;
    }
}
