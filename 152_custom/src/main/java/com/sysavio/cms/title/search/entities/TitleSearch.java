/*
 * Serializable holder for a saved search. Setters cover id, name, owner and filter. The display
 * column list has no setter, so columns are changed by editing the list that getDisplayCols
 * returns.
 */
package com.sysavio.cms.title.search.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.sysavio.cms.titlefilter.TitleFilter;

/** A title search a user saved: its filter and the columns it shows. */
public class TitleSearch implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String userName;
    private TitleFilter filter;
    /**
     * Set to an empty list and never replaced, so getDisplayCols never returns null and every
     * column change goes through this one list.
     */
    private List<TitleSearchResultColumn> displayCols = new ArrayList<TitleSearchResultColumn>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The user who saved the search. */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public TitleFilter getFilter() {
        return filter;
    }

    public void setFilter(TitleFilter filter) {
        this.filter = filter;
    }

    public List<TitleSearchResultColumn> getDisplayCols() {
        return displayCols;
    }
}
