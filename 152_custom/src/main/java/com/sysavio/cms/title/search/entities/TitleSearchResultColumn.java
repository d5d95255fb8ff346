package com.sysavio.cms.title.search.entities;

import java.io.Serializable;

/** A column a saved title search shows, in its place among the search's columns. */
public class TitleSearchResultColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private int order;
    private TitleSearch ts;

    public TitleSearchResultColumn() {
    }

    public TitleSearchResultColumn(Integer id, String name, int order, TitleSearch ts) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.ts = ts;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    /** The saved search the column belongs to. */
    public TitleSearch getTs() {
        return ts;
    }
}
