/*
 * Plain holder for one enrolment: the enrolled user's id, name, avatar and mobile, plus the
 * enrolment's type, lesson count, prices and experience time. It is filled field by field through
 * setters. Every value except userId and classCount is kept as a string.
 */
package com.elrinex.app.taiji.entity;

/**
 * One enrolment in a course, built by the enrol list from its "user" and "eoInfo" objects.
 */
public class EnrollInfo {
    /**
     * Write-only here: the class has no getter for it.
     */
    private long userId;
    private String userName;
    private String avatar;
    private String mobile;
    /**
     * "exp" for an experience, "order" for a purchase.
     */
    private String actionType;
    /**
     * Kept as an int, unlike the prices; 0 until set.
     */
    private int classCount;
    /**
     * Both prices keep the text received, unparsed.
     */
    private String eoPrice;
    private String expTime;
    private String price;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    public String getEoPrice() {
        return eoPrice;
    }

    public void setEoPrice(String eoPrice) {
        this.eoPrice = eoPrice;
    }

    public String getExpTime() {
        return expTime;
    }

    public void setExpTime(String expTime) {
        this.expTime = expTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
