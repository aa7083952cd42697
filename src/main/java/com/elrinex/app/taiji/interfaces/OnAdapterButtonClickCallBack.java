/*
 * Callback for a button inside an adapter item, giving the view, item position and an int type.
 */
package com.elrinex.app.taiji.interfaces;

import android.view.View;

public interface OnAdapterButtonClickCallBack {
    void onClick(View v, int position, int type);
}
