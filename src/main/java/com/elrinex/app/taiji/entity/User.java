/*
 * Holds the profile fields that every user kind shares, all as strings, including the balance. It
 * carries them through a Parcel. writeToParcel and User(Parcel) list the nine fields in the same
 * sequence. Student appends its own fields after calling super on both sides, so reordering or
 * adding a field here shifts the reads of every subclass.
 */
package com.elrinex.app.taiji.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile fields shared by every user type. Subclasses write and read this part first in their
 * parcels.
 */
public class User implements Parcelable {
    /**
     * id, name and avatar are protected so subclasses can set them directly; the rest go through
     * setters.
     */
    protected String id;
    protected String name;
    protected String avatar;
    private String loginName;
    private String tel;
    private String district;
    private String districtCode;
    /**
     * Student.fromJson does not set it, so it stays null for a parsed student.
     */
    private String address;
    /**
     * Kept as the text the server sent; no number parsing happens here.
     */
    private String balance;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match User(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are allowed in any of these fields; readString returns them as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.loginName);
        dest.writeString(this.tel);
        dest.writeString(this.district);
        dest.writeString(this.districtCode);
        dest.writeString(this.address);
        dest.writeString(this.balance);
    }

    /**
     * Protected so that only subclass constructors and their own CREATORs rebuild a User from a
     * parcel; the reads mirror writeToParcel.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.loginName = in.readString();
        this.tel = in.readString();
        this.district = in.readString();
        this.districtCode = in.readString();
        this.address = in.readString();
        this.balance = in.readString();
    }
}
