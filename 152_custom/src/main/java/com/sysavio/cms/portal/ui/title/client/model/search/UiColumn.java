package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A column of a title result table: the field (name, asset section, where it lives, its data
 * type), the header text, and whether the table sorts by it.
 */
public class UiColumn implements IsSerializable {

    /** The data types of a column's values. */
    public enum DataType implements IsSerializable {
        STRING, INTEGER, FLOAT, BOOLEAN, DATE, TIME
    }

    private String name;
    private String internalName;
    private String displayName;
    private String sectionName;
    private UIFieldType fieldType = UIFieldType.ASSET;
    private DataType dataType = DataType.STRING;
    private boolean sortable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public UIFieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(UIFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }
}
