package com.pellerel.spintoearn.Model;

/**
 * One notification of GetNotifications: type text, image or Video.
 */
public class NewsData {
    private String type;
    private String data;
    private String title;
    private String date;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
