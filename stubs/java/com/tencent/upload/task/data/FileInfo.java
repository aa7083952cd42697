/*
 * Stand-in for the Tencent cloud video upload SDK (com.tencent.upload), which no registry
 * serves: what a successful upload reports.
 */
package com.tencent.upload.task.data;

public class FileInfo {
    /** Where the uploaded file can be fetched, as the cloud endpoint answered. */
    public String url;
}
