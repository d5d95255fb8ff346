/*
 * Jackson target for a category response, and it skips unknown properties. Subcategories are of
 * the same type, so a category tree is read recursively to any depth.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A storefront category of one locale (name as plain text) with its subcategories.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {

    private String id;
    private String name;
    /**
     * Stays null when the response leaves the property out.
     */
    private List<Category> subcategories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Category> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<Category> subcategories) {
        this.subcategories = subcategories;
    }
}
