/*
 * Declares a single callback, uploadLog, which receives a log as a string.
 */
package com.elrinex.app.zlsdk.activity;

public interface LogRecorder {

    void uploadLog(String log);
}
