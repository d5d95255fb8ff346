/*
 * Describes one mapped field as a Java-serializable bean: its name and path, three display and
 * search flags, and whether rules use it. The rule flag and the list of rule names are set
 * independently. Nothing here derives one from the other, so the flag can be true while the list
 * is null or empty.
 */
package com.ericsson.cms.me.client.model;

import java.io.Serializable;
import java.util.List;

/**
 * A field of a provider's mapping on the ME screens; whether rules use it, and which.
 */
public class UiFieldDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /**
     * Plain text; no format is checked here.
     */
    private String path;
    private boolean display;
    private boolean required;
    private boolean searchable;
    /**
     * A primitive, so it reads false until set, whatever the list below holds.
     */
    private boolean inUsedByRule;
    /**
     * Null until set, unlike the category beans' lists, which start empty, so a reader must check
     * for null before iterating.
     */
    private List<String> rulesUsingThisField;

    public UiFieldDefinition() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isInUsedByRule() {
        return inUsedByRule;
    }

    public void setInUsedByRule(boolean inUsedByRule) {
        this.inUsedByRule = inUsedByRule;
    }

    public List<String> getRulesUsingThisField() {
        return rulesUsingThisField;
    }

    public void setRulesUsingThisField(List<String> rulesUsingThisField) {
        this.rulesUsingThisField = rulesUsingThisField;
    }
}
