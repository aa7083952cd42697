/*
 * A text view that applies the application-wide typeface when it is built and reports errors in a
 * dialog instead of the inline error popup.
 */
package com.elrinex.app.zlsdk.widget.base;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.R;

public class BaseTextView extends AppCompatTextView {
    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Read once per view, so a later change to BaseApplication.sTypeface does not reach views
        // already built.
        setTypeface(BaseApplication.sTypeface);
    }

    @Override
    public void setError(CharSequence error) {
        // A null error clears it; as errors show in a dialog, there is nothing to clear.
        if (error == null) {
            return;
        }
        // Dialog titled with R.string.tip; the OK button has no listener and just dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.tip))
                .setMessage(error.toString())
                .setPositiveButton(getContext().getString(R.string.ok), null).create();

        alertDialog.show();
    }

}
