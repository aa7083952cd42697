/*
 * Callback that hands a support Toolbar to the implementer for setup.
 */
package com.elrinex.app.taiji.interfaces;

import android.support.v7.widget.Toolbar;

public interface OnSetupActionbarCallBack {
    void setup(Toolbar mToolbar);
}
