/*
 * Password input limited to 20 characters whose check requires text matching the reg_password
 * pattern. Error messages name the field by its title, its hint, or 密码 (password) when neither is
 * set.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.R;

public class PasswordEditText extends FormatEditText {

    public PasswordEditText(Context context) {
        // The cast picks the CharSequence constructor over the AttributeSet one, which a bare null
        // would make ambiguous.
        this(context, (CharSequence) null);
    }

    public PasswordEditText(Context context, CharSequence title) {
        super(context);
        mTitle = title;
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void init() {
        super.init();
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // password filter
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    @Override
    public boolean check(String title, Checkable.Options options) {
        boolean result = false;

        CharSequence text = getText();

        // The name is worked out on the first check and kept, so a later hint change is not picked
        // up.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = TextUtils.isEmpty(getHint()) ? "密码" : getHint();
        }

        if (TextUtils.isEmpty(text)) {
            setError(mContext.getString(R.string.error_cant_empty, mTitle));
        } else if (!text.toString().matches(mContext.getString(R.string.reg_password))) {
            setError(mContext.getString(R.string.error_format_len_6_16, mTitle));
        } else {
            result = true;
        }

        return result;
    }

    private CharSequence mTitle;
}
