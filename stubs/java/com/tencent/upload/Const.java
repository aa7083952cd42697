/*
 * Stand-in for the Tencent cloud video upload SDK (com.tencent.upload), which no registry
 * serves: constants passed to UploadManager.
 */
package com.tencent.upload;

public final class Const {

    /** Kind of files an UploadManager uploads. */
    public enum FileType {
        Video
    }

    private Const() {
    }
}
