/*
 * Notified when an upload starts and when its reply or error arrives.
 */
package com.elrinex.app.zlsdk.widget;

public interface OnUploadCallback {
    void onPreUpload();
    void onPostUpload();
}
