/*
 * Holds one field of a category metadata schema as a plain GWT-serializable bean, and links fields
 * into a tree through a parent reference and a children list. addChild is the only member that
 * sets both sides of a link. setParent and setChildren each change only their own side, so members
 * of a list passed to setChildren keep whatever parent they had. Both lists start empty, so a new
 * field can take addChild, and its defaults can be iterated without a null check, until a setter
 * replaces a list with null.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A field of the category field schema: data and display type, occurrences, lengths, format, defaults, and its children when it is a set.
 */
public class UICategoryFieldSchema implements IsSerializable {

    private long id;
    private String name;
    private String dataType;
    private String displayType;
    /**
     * The occurrence and length bounds are stored exactly as set. This class checks no relation
     * between a minimum and its maximum; that is left to the code that fills or reads the bean.
     */
    private long minOcc;
    private long maxOcc;
    private long minLen;
    private long maxLen;
    /**
     * The pattern is kept as text; nothing in this class compiles or applies it.
     */
    private String validationRegex;
    private boolean requiredCreate;
    private boolean requiredExport;
    private boolean unique;
    private boolean enabled;
    /**
     * Starts as an empty list, and getDefaults hands out this same list, so a caller that adds to
     * the returned list changes this field.
     */
    private List<UICategoryFieldSchemaDefault> defaults = new ArrayList<UICategoryFieldSchemaDefault>();
    /**
     * Null for a top-level field. addChild sets it on the child, so a parent and its children
     * refer to each other and the graph has cycles.
     */
    private UICategoryFieldSchema parent;
    private List<UICategoryFieldSchema> children = new ArrayList<UICategoryFieldSchema>();

    public UICategoryFieldSchema() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public long getMinOcc() {
        return minOcc;
    }

    public void setMinOcc(long minOcc) {
        this.minOcc = minOcc;
    }

    public long getMaxOcc() {
        return maxOcc;
    }

    public void setMaxOcc(long maxOcc) {
        this.maxOcc = maxOcc;
    }

    public long getMinLen() {
        return minLen;
    }

    public void setMinLen(long minLen) {
        this.minLen = minLen;
    }

    public long getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(long maxLen) {
        this.maxLen = maxLen;
    }

    public String getValidationRegex() {
        return validationRegex;
    }

    public void setValidationRegex(String validationRegex) {
        this.validationRegex = validationRegex;
    }

    public boolean isRequiredCreate() {
        return requiredCreate;
    }

    public void setRequiredCreate(boolean requiredCreate) {
        this.requiredCreate = requiredCreate;
    }

    public boolean isRequiredExport() {
        return requiredExport;
    }

    public void setRequiredExport(boolean requiredExport) {
        this.requiredExport = requiredExport;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<UICategoryFieldSchemaDefault> getDefaults() {
        return defaults;
    }

    public void setDefaults(List<UICategoryFieldSchemaDefault> defaults) {
        this.defaults = defaults;
    }

    public UICategoryFieldSchema getParent() {
        return parent;
    }

    public void setParent(UICategoryFieldSchema parent) {
        this.parent = parent;
    }

    public List<UICategoryFieldSchema> getChildren() {
        return children;
    }

    /**
     * Replaces the list as given: the new members' parents are not updated, and after
     * setChildren(null) a call to addChild throws NullPointerException.
     */
    public void setChildren(List<UICategoryFieldSchema> children) {
        this.children = children;
    }

    /** Adds a field of this set and makes this its parent. */
    public void addChild(UICategoryFieldSchema child) {
        // The parent is set before the add, so the child is already linked when it lands in the
        // list. A null child throws here, before the list is touched. Adding the same child twice
        // lists it twice, since ArrayList keeps duplicates.
        child.setParent(this);
        children.add(child);
    }
}
