/*
 * Stand-in for the Tencent cloud video upload SDK (com.tencent.upload), which no registry
 * serves: runs each upload task on its own background thread.
 */
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;

public class UploadManager {

    /**
     * The stand-in's cloud endpoint needs neither the app id nor the persistence id, and only
     * uploads videos, so the arguments are accepted as the callers pass them and not used.
     */
    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    /** Starts the task on a new background thread; its listener hears back on the main looper. */
    public void upload(ITask task) {
        new Thread(task, "UploadManager").start();
    }
}
