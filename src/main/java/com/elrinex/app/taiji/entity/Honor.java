/*
 * Pairs an honour image URL with its name and carries both through a Parcel, writing and reading
 * uploadUrl before name. The URL can be replaced later; the name is fixed once constructed.
 */
package com.elrinex.app.taiji.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An honour certificate: the image URL and its name.
 */
public class Honor implements Parcelable {
    private String uploadUrl;
    private String name;

    public Honor(String uploadUrl, String name) {
        this.uploadUrl = uploadUrl;
        this.name = name;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uploadUrl);
        dest.writeString(this.name);
    }

    /**
     * Reads in the order writeToParcel writes: uploadUrl, then name.
     */
    protected Honor(Parcel in) {
        this.uploadUrl = in.readString();
        this.name = in.readString();
    }

    /**
     * Parcelable's factory for unparcelling; newArray allocates a typed array of the given size.
     */
    public static final Creator<Honor> CREATOR = new Creator<Honor>() {
        @Override
        public Honor createFromParcel(Parcel source) {
            return new Honor(source);
        }

        @Override
        public Honor[] newArray(int size) {
            return new Honor[size];
        }
    };
}
