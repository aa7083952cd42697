/*
 * Holds one order's ids, type codes, price and display text, and moves between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle the fields in the same
 * sequence: three longs, four ints, one double, then five strings. CREATOR rebuilds an Order from
 * a parcel through that constructor, so the two lists of reads and writes must change together.
 */
package com.elrinex.app.taiji.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order of the current user. Parsed with Gson, so the field names are the JSON keys;
 * toUserName, toUserPic, orderNo and classCount are filled by the list from sibling objects.
 */
public class Order implements Parcelable {
    private long id;
    private long toUserId;
    private long toLessonId;
    /**
     * An Identity value: 1 club, 2 coach.
     */
    private int toUserType;
    /**
     * 1 and 2 are experience orders, 3 a course purchase.
     */
    private int actionType;
    /**
     * 1 unpaid, 2 paid (can be evaluated).
     */
    private int status;
    /**
     * Stays 0 until setClassCount is called; it is then parcelled like the server fields, so a
     * copy sent to another screen keeps the filled value.
     */
    private int classCount;
    private double price;
    private String orderNo;
    private String expTime;
    private String applyTime;
    private String toUserName;
    private String toUserPic;

    public Order() {
    }

    public long getId() {
        return id;
    }

    public long getToUserId() {
        return toUserId;
    }

    public long getToLessonId() {
        return toLessonId;
    }

    public int getToUserType() {
        return toUserType;
    }

    public int getActionType() {
        return actionType;
    }

    public int getStatus() {
        return status;
    }

    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    public double getPrice() {
        return price;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getExpTime() {
        return expTime;
    }

    public String getApplyTime() {
        return applyTime;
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

    @Override
    public int describeContents() {
        // 0 because the parcel holds only numbers and strings, no file descriptors.
        return 0;
    }

    /**
     * The write order must match Order(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString returns null, so display fields
        // that were never filled survive the round trip unchanged.
        dest.writeLong(this.id);
        dest.writeLong(this.toUserId);
        dest.writeLong(this.toLessonId);
        dest.writeInt(this.toUserType);
        dest.writeInt(this.actionType);
        dest.writeInt(this.status);
        dest.writeInt(this.classCount);
        dest.writeDouble(this.price);
        dest.writeString(this.orderNo);
        dest.writeString(this.expTime);
        dest.writeString(this.applyTime);
        dest.writeString(this.toUserName);
        dest.writeString(this.toUserPic);
    }

    /**
     * Reads in exactly the write sequence; a field added to only one side would shift every later
     * value into the wrong field.
     */
    protected Order(Parcel in) {
        this.id = in.readLong();
        this.toUserId = in.readLong();
        this.toLessonId = in.readLong();
        this.toUserType = in.readInt();
        this.actionType = in.readInt();
        this.status = in.readInt();
        this.classCount = in.readInt();
        this.price = in.readDouble();
        this.orderNo = in.readString();
        this.expTime = in.readString();
        this.applyTime = in.readString();
        this.toUserName = in.readString();
        this.toUserPic = in.readString();
    }

    /**
     * Android finds this public static field by name when unparcelling an Order, for example from
     * an Intent extra.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
