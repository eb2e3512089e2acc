package com.pellerel.spintoearn.Model;

import java.util.List;

/**
 * Answer of GetNotifications: its data list.
 */
public class NewsResponse {
    private List<NewsData> data;

    public List<NewsData> getData() {
        return data;
    }
}
