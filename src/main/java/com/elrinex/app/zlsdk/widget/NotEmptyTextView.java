/*
 * Text view whose check fails on empty text and names the field in the error, taking the name from
 * its hint or else its tag.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.widget.base.BaseTextView;

public class NotEmptyTextView extends BaseTextView {

    public NotEmptyTextView(Context context) {
        super(context);
    }

    public NotEmptyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotEmptyTextView(Context context, Object tag) {
        super(context);
        if (tag != null) {
            mTag = String.valueOf(tag);
        }
    }

    public boolean check() {
        boolean result = true;

        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            CharSequence hint = getHint();
            if (!TextUtils.isEmpty(hint)) {
                // Strips the prompt word 请输入 (please enter), so a hint of 请输入姓名 yields the error
                // 姓名不能为空.
                String label = hint.toString().replace("请输入", "");
                setError(label + "不能为空");
            } else if (!TextUtils.isEmpty(mTag)) {
                setError(mTag + "不能为空");
            }
            // With neither hint nor tag no error is shown, but the check still fails.
            result = false;
        }

        return result;
    }

    private String mTag;
}
