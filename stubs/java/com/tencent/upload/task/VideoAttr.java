/*
 * Stand-in for the Tencent cloud video upload SDK (com.tencent.upload), which no registry
 * serves: custom attributes of an uploaded video.
 */
package com.tencent.upload.task;

public class VideoAttr {
    public boolean isCheck;
    public String title;
    public String desc;
}
