/*
 * Extends the shared user profile with gender, birthday, a VIP flag and an expiry date. fromJson
 * fills all of them from server keys that differ from the field names, such as "sex", "appCityStr"
 * and "appCity". Its parcel is the User part followed by these four fields.
 */
package com.elrinex.app.taiji.entity;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * Student profile parsed from server JSON; travels inside a Question's parcel.
 */
public class Student extends User {
    private String gender;
    private String birthDay;
    private int isVIP;
    private String expireDate;

    public Student() {
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDay() {
        return birthDay;
    }

    /**
     * 1 for a VIP member.
     */
    public int getIsVIP() {
        return isVIP;
    }

    public String getExpireDate() {
        return expireDate;
    }

    /**
     * Missing keys give "" for strings and 0 for numbers. The avatar is under "photo", the key the
     * modify-user request sends.
     */
    public static Student fromJson(JSONObject json) {
        Student obj = new Student();
        obj.setId(json.optString("id"));
        obj.setAvatar(json.optString("photo"));
        obj.setLoginName(json.optString("user_Name"));
        obj.setName(json.optString("name"));
        obj.setTel(json.optString("tel"));
        // The readable district comes from "appCityStr" and its code from "appCity".
        obj.setDistrict(json.optString("appCityStr"));
        obj.setDistrictCode(json.optString("appCity"));
        obj.setBalance(json.optString("balance"));
        obj.gender = json.optString("sex");
        obj.birthDay = json.optString("birthday");
        // A missing "isVIP" gives 0, the same as a non-VIP member.
        obj.isVIP = json.optInt("isVIP");
        obj.expireDate = json.optString("expireDate");
        return obj;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The User fields go first because Student(Parcel) reads them first through super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(this.gender);
        dest.writeString(this.birthDay);
        dest.writeInt(this.isVIP);
        dest.writeString(this.expireDate);
    }

    protected Student(Parcel in) {
        // Must stay the first step; the four reads below assume the User fields were already
        // consumed.
        super(in);
        this.gender = in.readString();
        this.birthDay = in.readString();
        this.isVIP = in.readInt();
        this.expireDate = in.readString();
    }

    /**
     * Gives readParcelable in Question a Student instead of the base type.
     */
    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel source) {
            return new Student(source);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
