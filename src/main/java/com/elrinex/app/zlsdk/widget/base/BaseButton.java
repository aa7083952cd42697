/*
 * A plain AppCompatButton subclass that adds no behaviour; both constructors only hand their
 * arguments to the parent.
 */
package com.elrinex.app.zlsdk.widget.base;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class BaseButton extends AppCompatButton {

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context) {
        super(context);
    }
}
