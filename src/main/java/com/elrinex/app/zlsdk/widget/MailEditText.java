/*
 * Email input field whose check requires non-empty text matching the reg_mail pattern, reporting
 * the problem through setError.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.R;

public class MailEditText extends FormatEditText {

    public MailEditText(Context context) {
        super(context);
    }

    public MailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void init() {
        super.init();

        setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public boolean check(String title, Checkable.Options options) {
        // title and options are ignored; the result is true only when neither error branch ran.
        boolean result = false;

        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            setError(mContext.getString(R.string.error_mail_empty));
        } else if (!text.toString().matches(mContext.getString(R.string.reg_mail))) {
            setError(mContext.getString(R.string.error_mail_format));
        } else {
            result = true;
        }

        return result;
    }

}
