/*
 * Common contract for widgets whose value is shown in a TextView and can be switched between
 * editable and read-only.
 */
package com.elrinex.app.zlsdk.widget;

import android.view.View;
import android.widget.TextView;

/**
 * 可设置值的控件
 */
public interface ITextComponent {
    void setText(CharSequence text);

    void setEditable(boolean isEditable);

    void setOnClickListener(View.OnClickListener l);

    TextView displayLabel();
}
