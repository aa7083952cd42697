/*
 * An EditText used as a label that switches between read-only and editable by toggling its enabled
 * state. Its text colour is taken from selector_label_edittext_text.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.widget.base.BaseEditText;

/**
 * 用作标签显示的EditText，可切换编辑状态
 */
public class LabelEditText extends BaseEditText implements ITextComponent {
    /**
     * Unlike the other two constructors, this one keeps the background given by the layout
     * attributes.
     */
    public LabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ContextCompat.getColor(context, R.drawable.selector_label_edittext_text));
    }

    public LabelEditText(Context context, Object tag) {
        super(context, tag);
        setBackgroundDrawable(null);
        setTextColor(ContextCompat.getColor(context, R.drawable.selector_label_edittext_text));
    }

    public LabelEditText(Context context) {
        super(context);
        setBackgroundDrawable(null);
        setTextColor(ContextCompat.getColor(context, R.drawable.selector_label_edittext_text));
    }

    @Override
    public TextView displayLabel() {
        return this;
    }

    @Override
    public void setEditable(boolean isEditable) {
        setEnabled(isEditable);
    }
}
