package com.elrinex.app.taiji.entity;

/**
 * A remark on a club, coach or course. Parsed with Gson, so the field names are the JSON keys;
 * the lists fill toUserId/toUserName/toUserPic from sibling objects.
 */
public class Evaluation {
    private long id;
    private long toUserId;
    private String toUserName;
    private String toUserPic;
    private String content;
    private String remarkTime;
    private int stars;
    /**
     * A RemarkType value.
     */
    private int remarkType;

    public long getId() {
        return id;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserPic() {
        return toUserPic;
    }

    public void setToUserPic(String toUserPic) {
        this.toUserPic = toUserPic;
    }

    public String getContent() {
        return content;
    }

    public String getRemarkTime() {
        return remarkTime;
    }

    public int getStars() {
        return stars;
    }

    public int getRemarkType() {
        return remarkType;
    }
}
