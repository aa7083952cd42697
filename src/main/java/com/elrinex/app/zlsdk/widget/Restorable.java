/*
 * Declares two no-argument methods, saveData and restoreData, for implementers to define.
 */
package com.elrinex.app.zlsdk.widget;

public interface Restorable {
    void saveData();
    void restoreData();
}
