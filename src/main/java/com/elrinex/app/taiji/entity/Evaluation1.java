package com.elrinex.app.taiji.entity;

import org.json.JSONObject;

/**
 * A student's remark on a finished teaching question, with both parties. The keys follow the
 * add-remark request (teachId, remarkStars, remarkContent).
 */
public class Evaluation1 {
    private String teachingId;
    private int remarkStars;
    private String remarkContent;
    private String time;
    private Student student;
    private Coach coach;

    public String getTeachingId() {
        return teachingId;
    }

    public int getRemarkStars() {
        return remarkStars;
    }

    public String getRemarkContent() {
        return remarkContent;
    }

    public String getTime() {
        return time;
    }

    public Student getStudent() {
        return student;
    }

    public Coach getCoach() {
        return coach;
    }

    /**
     * Missing keys give "" or 0; student and coach stay null without their objects.
     */
    public static Evaluation1 fromJson(JSONObject json) {
        Evaluation1 obj = new Evaluation1();
        obj.teachingId = json.optString("teachId");
        obj.remarkStars = json.optInt("remarkStars");
        obj.remarkContent = json.optString("remarkContent");
        obj.time = json.optString("time");
        JSONObject studentJson = json.optJSONObject("student");
        if (studentJson != null) {
            obj.student = Student.fromJson(studentJson);
        }
        JSONObject coachJson = json.optJSONObject("coach");
        if (coachJson != null) {
            obj.coach = Coach.fromJson(coachJson);
        }
        return obj;
    }
}
