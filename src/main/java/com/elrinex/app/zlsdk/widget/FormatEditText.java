/*
 * Base for formatted input fields. Both constructors save the context and then call init, which
 * drops the default background. The field shows itself as its own label, and setEditable maps to
 * its enabled state. Subclasses supply check(error, options); the no-argument check() passes nulls
 * to it. FormatType numbers the field kinds 1 to 5.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrinex.app.zlsdk.widget.base.BaseEditText;

/**
 * 可编辑的EditText需要继承此类
 */
public abstract class FormatEditText extends BaseEditText implements ITextComponent, Checkable {
    protected Context mContext;

    public FormatEditText(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Called from this class's constructors, so an override runs before the subclass's own field
     * initialisers have run.
     */
    protected void init() {
        setBackgroundDrawable(null);
    }

    @Override
    public TextView displayLabel() {
        return this;
    }

    public boolean check() {
        return check(null, null);
    }

    @Override
    public void setEditable(boolean isEditable) {
        displayLabel().setEnabled(isEditable);
    }

    @Override
    public abstract boolean check(String error, Options options);

    /**
     * 编辑框格式类型
     */
    public enum FormatType {
        Phone(1), Password(2), InviteCode(3), VerifyCode(4), BillNo(5);

        int value;

        FormatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
