package com.elrinex.app.taiji.entity;

import android.os.Parcel;

/**
 * A coach's course. Parsed with Gson, so the field names are the JSON keys.
 */
public class CoachCourse extends Course {
    /**
     * Id of the owning coach; callers unbox it, so the JSON must carry it.
     */
    private Long jlId;
    private String coachName;

    public CoachCourse() {
    }

    public Long getJlId() {
        return jlId;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.jlId);
        dest.writeString(this.coachName);
    }

    protected CoachCourse(Parcel in) {
        super(in);
        this.jlId = (Long) in.readValue(Long.class.getClassLoader());
        this.coachName = in.readString();
    }

    public static final Creator<CoachCourse> CREATOR = new Creator<CoachCourse>() {
        @Override
        public CoachCourse createFromParcel(Parcel source) {
            return new CoachCourse(source);
        }

        @Override
        public CoachCourse[] newArray(int size) {
            return new CoachCourse[size];
        }
    };
}
