/*
 * Stand-in for the Tencent cloud video upload SDK (com.tencent.upload), which no registry
 * serves: an upload task that UploadManager runs on a background thread.
 */
package com.tencent.upload.task;

public interface ITask extends Runnable {

    /** States reported through IUploadTaskListener.onUploadStateChange. */
    enum TaskState {
        SENDING,
        SUCCEED,
        FAILED,
        CANCELED
    }
}
