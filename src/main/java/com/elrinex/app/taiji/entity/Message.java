package com.elrinex.app.taiji.entity;

import org.json.JSONObject;

/**
 * One record of a teaching conversation: text or an audio URL, with its author.
 */
public class Message {
    private String id;
    private String date;
    private String content;
    private String audio;
    private User user;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudio() {
        return audio;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Missing keys give "". The author is a small "user" object like the other inline users
     * ({id, name, user_Name, pic}); without it user stays null.
     */
    public static Message fromJson(JSONObject json) {
        Message obj = new Message();
        obj.id = json.optString("id");
        obj.date = json.optString("date");
        obj.content = json.optString("content");
        obj.audio = json.optString("audio");
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            User user = new User();
            user.setId(userJson.optString("id"));
            user.setName(userJson.optString("name"));
            user.setLoginName(userJson.optString("user_Name"));
            // no picture is null, which the record list's image loader shows as none ("" would throw)
            user.setAvatar(userJson.optString("pic").isEmpty() ? null : userJson.optString("pic"));
            obj.user = user;
        }
        return obj;
    }
}
