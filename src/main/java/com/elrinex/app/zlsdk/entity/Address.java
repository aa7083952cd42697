/*
 * City or district record built from JSON or from an id and name, and passed between components as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.elrinex.app.zlsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A city or district: its code, its name and the initial its index section is filed under.
 */
public class Address implements Parcelable {
    private String id;
    private String name;
    private String letter;

    /**
     * Leaves letter null, unlike fromJson.
     */
    public Address(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes: id, name, letter.
     */
    protected Address(Parcel in) {
        id = in.readString();
        name = in.readString();
        letter = in.readString();
    }

    public static Address fromJson(JSONObject json) {
        // optString gives an empty string for a missing key, so a record built from JSON never has
        // null fields.
        Address address = new Address(json.optString("id"), json.optString("name"));
        address.letter = json.optString("letter");
        return address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLetter() {
        return letter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(letter);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
