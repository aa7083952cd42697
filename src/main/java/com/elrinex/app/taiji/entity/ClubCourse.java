/*
 * Adds the owning club's id and two coach slots, each with a name, picture and description, to the
 * Course fields. Its parcel format appends these after the base fields. Instances come from Gson,
 * or from CREATOR after a trip through a Parcel.
 */
package com.elrinex.app.taiji.entity;

import android.os.Parcel;

/**
 * A club's course with its two coach slots. Parsed with Gson, so the field names are the JSON
 * keys.
 */
public class ClubCourse extends Course {
    /**
     * Id of the owning club.
     */
    private long hgId;
    /**
     * The slot fields stay null when the JSON omits them; hgId then stays 0.
     */
    private String jl1Name;
    private String jl1Pic;
    private String jl1Desc;
    private String jl2Name;
    private String jl2Pic;
    private String jl2Desc;

    public ClubCourse() {
    }

    public long getHgId() {
        return hgId;
    }

    public String getJl1Name() {
        return jl1Name;
    }

    public String getJl1Pic() {
        return jl1Pic;
    }

    public String getJl1Desc() {
        return jl1Desc;
    }

    public String getJl2Name() {
        return jl2Name;
    }

    public String getJl2Pic() {
        return jl2Pic;
    }

    public String getJl2Desc() {
        return jl2Desc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first. The constructor below reads in the same order: hgId, then slot 1,
        // then slot 2.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.hgId);
        dest.writeString(this.jl1Name);
        dest.writeString(this.jl1Pic);
        dest.writeString(this.jl1Desc);
        dest.writeString(this.jl2Name);
        dest.writeString(this.jl2Pic);
        dest.writeString(this.jl2Desc);
    }

    protected ClubCourse(Parcel in) {
        // super(in) consumes the base fields first, so these reads start at hgId.
        super(in);
        this.hgId = in.readLong();
        this.jl1Name = in.readString();
        this.jl1Pic = in.readString();
        this.jl1Desc = in.readString();
        this.jl2Name = in.readString();
        this.jl2Pic = in.readString();
        this.jl2Desc = in.readString();
    }

    /**
     * Parcelable's factory for unparcelling; newArray allocates a typed array of the given size.
     */
    public static final Creator<ClubCourse> CREATOR = new Creator<ClubCourse>() {
        @Override
        public ClubCourse createFromParcel(Parcel source) {
            return new ClubCourse(source);
        }

        @Override
        public ClubCourse[] newArray(int size) {
            return new ClubCourse[size];
        }
    };
}
