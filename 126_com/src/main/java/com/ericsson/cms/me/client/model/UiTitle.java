/*
 * Holds the title of a request as four display strings that are set only through the full
 * constructor and read through getters, so an instance does not change after construction. The
 * no-arg constructor leaves every field null.
 */
package com.ericsson.cms.me.client.model;

import java.io.Serializable;

/**
 * The title a request was made for, as the conflict-resolution screen shows it.
 */
public class UiTitle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String year;
    private String type;
    private String actors;

    public UiTitle() {
    }

    public UiTitle(String title, String year, String type, String actors) {
        this.title = title;
        this.year = year;
        this.type = type;
        this.actors = actors;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public String getType() {
        return type;
    }

    public String getActors() {
        return actors;
    }
}
