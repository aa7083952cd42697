/*
 * Models a teaching question built from server JSON by fromJson, which delegates the nested
 * student to Student.fromJson, each applying coach to Coach.fromJson and each message to
 * Message.fromJson. getStatus turns statusCode into a label through QuestionStatus, so the same
 * code can read differently for a student and for a coach. The object also travels between screens
 * as a Parcelable. Its parcel carries the student through Student's own parcel code and the
 * coaches as a typed list.
 */
package com.elrinex.app.taiji.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.constants.QuestionStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A student's teaching question ("teaching" on the server). The keys are those the create and
 * modify requests send (content, fee, video, videoThumb) and Coach's where the meaning is the same.
 */
public class Question implements Parcelable {
    private String id;
    private String coachId;
    private String date;
    private String questionDescription;
    private String videoUrl;
    private String videoThumb;
    /**
     * Read from the "fee" key.
     */
    private double price;
    /**
     * A QuestionStatus value.
     */
    private int statusCode;
    /**
     * Taken from its own key rather than counted from applyCoachList, so it is whatever the server
     * sent.
     */
    private int applyCoachCount;
    private Student student;
    private List<Coach> applyCoachList;
    /**
     * Filled only by fromJson; the parcel does not carry it.
     */
    private List<Message> messageList;

    public Question() {
    }

    public String getId() {
        return id;
    }

    public String getCoachId() {
        return coachId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getQuestionDescription() {
        return questionDescription;
    }

    public void setQuestionDescription(String questionDescription) {
        this.questionDescription = questionDescription;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The status label as the given role sees it.
     */
    public String getStatus(Identity identity) {
        return QuestionStatus.text(statusCode, identity);
    }

    public int getApplyCoachCount() {
        return applyCoachCount;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public List<Coach> getApplyCoachList() {
        return applyCoachList;
    }

    public void setApplyCoachList(List<Coach> applyCoachList) {
        this.applyCoachList = applyCoachList;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    /**
     * Missing keys give "" for strings and 0 for numbers. student stays null without a "student"
     * object; the two lists are never null.
     */
    public static Question fromJson(JSONObject json) {
        Question obj = new Question();
        obj.id = json.optString("id");
        obj.coachId = json.optString("coachId");
        obj.date = json.optString("date");
        obj.questionDescription = json.optString("content");
        obj.videoUrl = json.optString("video");
        obj.videoThumb = json.optString("videoThumb");
        // A missing or non-numeric "fee" gives 0.
        obj.price = json.optDouble("fee", 0);
        // A missing "status" gives 0, which is then passed to QuestionStatus.text like any other
        // code.
        obj.statusCode = json.optInt("status");
        obj.applyCoachCount = json.optInt("applyCoachCount");
        JSONObject studentJson = json.optJSONObject("student");
        if (studentJson != null) {
            // Student.fromJson fills the shared User fields as well as the student's own.
            obj.student = Student.fromJson(studentJson);
        }
        // Created before the array is read, so the list is empty rather than null when
        // "applyCoachList" is missing.
        obj.applyCoachList = new ArrayList<>();
        JSONArray coachArray = json.optJSONArray("applyCoachList");
        if (coachArray != null) {
            for (int i = 0; i < coachArray.length(); i++) {
                // Coaches are added in array order.
                obj.applyCoachList.add(Coach.fromJson(coachArray.optJSONObject(i)));
            }
        }
        // As with the coaches, an empty list stands for a missing "messageList".
        obj.messageList = new ArrayList<>();
        JSONArray messageArray = json.optJSONArray("messageList");
        if (messageArray != null) {
            for (int i = 0; i < messageArray.length(); i++) {
                // Messages are added in array order.
                obj.messageList.add(Message.fromJson(messageArray.optJSONObject(i)));
            }
        }
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Question(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.coachId);
        dest.writeString(this.date);
        dest.writeString(this.questionDescription);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoThumb);
        dest.writeDouble(this.price);
        dest.writeInt(this.statusCode);
        dest.writeInt(this.applyCoachCount);
        // writeParcelable records the object's class and then calls Student.writeToParcel; a null
        // student is written as null and read back as null.
        dest.writeParcelable(this.student, flags);
        // Each coach is written with its own writeToParcel.
        dest.writeTypedList(this.applyCoachList);
    }

    protected Question(Parcel in) {
        this.id = in.readString();
        this.coachId = in.readString();
        this.date = in.readString();
        this.questionDescription = in.readString();
        this.videoUrl = in.readString();
        this.videoThumb = in.readString();
        this.price = in.readDouble();
        this.statusCode = in.readInt();
        this.applyCoachCount = in.readInt();
        // Student's class loader lets readParcelable find Student.CREATOR, so the result is a
        // Student and not a plain User.
        this.student = in.readParcelable(Student.class.getClassLoader());
        // messageList is not read here, so on this path it stays null instead of the empty list
        // that fromJson gives.
        this.applyCoachList = in.createTypedArrayList(Coach.CREATOR);
    }

    /**
     * Used by Android to unparcel a Question; each call goes through the Parcel constructor above.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
