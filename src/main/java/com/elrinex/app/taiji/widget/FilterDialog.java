/*
 * AppCompatDialog subclass whose one-argument constructor passes theme 0 to the two-argument one,
 * which hands it on to AppCompatDialog.
 */
package com.elrinex.app.taiji.widget;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

import java.util.List;

public class FilterDialog extends AppCompatDialog {

    public FilterDialog(Context context) {
        this(context, 0);
    }

    public FilterDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        public Builder(Context context) {

        }

    }

    private List<String> mDataList;
}
