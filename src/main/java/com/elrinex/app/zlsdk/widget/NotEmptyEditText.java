/*
 * Text input whose check fails on empty text and shows an error built from the tag given at
 * construction.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class NotEmptyEditText extends FormatEditText {

    public NotEmptyEditText(Context context) {
        super(context);
    }

    public NotEmptyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotEmptyEditText(Context context, Object tag) {
        super(context);
        if (tag != null) {
            // The tag is turned into its string form; without one mTag stays null.
            mTag = String.valueOf(tag);
        }
    }

    @Override
    public boolean check(String title, Checkable.Options options) {
        // title and options are not used; any non-empty text, even spaces only, passes.
        boolean result = true;

        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            setError(mTag + "不能为空");
            result = false;
        }

        return result;
    }

    private String mTag;
}
