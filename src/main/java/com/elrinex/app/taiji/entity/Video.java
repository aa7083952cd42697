package com.elrinex.app.taiji.entity;

/**
 * A VIP video. Parsed with Gson, so the field names are the JSON keys.
 */
public class Video {
    private String name;
    private String thumb;
    private String url;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }
}
