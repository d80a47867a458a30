/*
 * Carries seven string fields, each with a matching getter and setter that store and return the
 * value unchanged, with no checks. A field stays null until its setter runs. The accessor names
 * follow the get/set pattern with the underscored field names, so bean-style mappers can read and
 * fill it by field name.
 */
package com.ixnevio.rahbar_appliction.CustomClass;

/**
 * Plain holder for one "Video_Download" record, read and written through getters and setters.
 */
public class CustomDownload {

    /**
     * Date, time and timestamp are plain strings, so nothing here parses, validates or orders
     * them.
     */
    private String category, video_name, url, date, time, timestamp, user_phone;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }
}
