/*
 * Stand-in for the Tencent cloud video upload SDK (com.tencent.upload), which no registry
 * serves: receives an upload task's results, all on the main looper.
 */
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadSucceed(FileInfo result);

    void onUploadFailed(int errorCode, String errorMessage);

    void onUploadProgress(long totalSize, long sendSize);

    void onUploadStateChange(ITask.TaskState state);
}
