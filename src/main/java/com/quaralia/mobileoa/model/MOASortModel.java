package com.quaralia.mobileoa.model;

import java.util.HashMap;

/**
 * A person in the A-Z list: name, "department title" line, the letter it is filed under, and the
 * directory row it came from.
 */
public class MOASortModel {
    private String name;
    private String title;
    private String sortLetters;
    public String photoUrl;
    public String UserGuid;
    public HashMap<String, Object> userMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String ouName, String title) {
        this.title = title == null || title.isEmpty() ? ouName : ouName + " " + title;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
