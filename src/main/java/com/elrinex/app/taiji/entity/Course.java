/*
 * Holds the fields shared by club and coach courses and defines the first part of their parcel
 * format. Being abstract it has no CREATOR. Each subclass supplies one that reaches the protected
 * Parcel constructor through super(in), and its writeToParcel calls this one first, so base fields
 * come first in the parcel.
 */
package com.elrinex.app.taiji.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields common to club and coach courses. Parsed with Gson, so the field names are the JSON keys.
 */
public abstract class Course implements Parcelable {
    /**
     * Primitive fields (id, price, expPrice, studentCount) stay 0 when the JSON omits them; string
     * fields stay null.
     */
    private long id;
    private String name;
    private String pic;
    /**
     * Free text; a whole number is shown with the lesson unit appended.
     */
    private String classCount;
    /**
     * Price and experience price are plain doubles, with no currency unit.
     */
    private double price;
    private double expPrice;
    private String description;
    private String location;
    private String startDate;
    private String endDate;
    private String detailTime;
    private int studentCount;

    /**
     * Gson uses this no-argument constructor to create instances.
     */
    protected Course() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getClassCount() {
        return classCount;
    }

    public double getPrice() {
        return price;
    }

    public double getExpPrice() {
        return expPrice;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDetailTime() {
        return detailTime;
    }

    public int getStudentCount() {
        return studentCount;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The write order must match Course(Parcel). Subclasses write their own fields after this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeString(this.classCount);
        dest.writeDouble(this.price);
        dest.writeDouble(this.expPrice);
        dest.writeString(this.description);
        dest.writeString(this.location);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.detailTime);
        dest.writeInt(this.studentCount);
    }

    /**
     * Reads exactly the types written above: a long, three strings, two doubles, five strings and
     * an int. Reading them in another order would shift every later value.
     */
    protected Course(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.pic = in.readString();
        this.classCount = in.readString();
        this.price = in.readDouble();
        this.expPrice = in.readDouble();
        this.description = in.readString();
        this.location = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.detailTime = in.readString();
        this.studentCount = in.readInt();
    }
}
