/*
 * Carries one MSO metadata override between server and client as a plain serializable bean. It has
 * only the implicit no-argument constructor, and its setters check nothing, so any field may be
 * null. The stored id, the field's XPath and display name, and the search and replacement values
 * travel together.
 */
package com.sysavio.cms.portal.ui.title.client.msooverrides;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One metadata override of an MSO: the field (XPath and its display name) and the value that
 * replaces the search value.
 */
public class UIMSOOverride implements IsSerializable {

    private Long overrideId;
    private String fieldXPath;
    private String fieldName;
    private String searchValue;
    private String replacementValue;

    public Long getOverrideId() {
        return overrideId;
    }

    public void setOverrideId(Long overrideId) {
        this.overrideId = overrideId;
    }

    public String getFieldXPath() {
        return fieldXPath;
    }

    public void setFieldXPath(String fieldXPath) {
        this.fieldXPath = fieldXPath;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public String getReplacementValue() {
        return replacementValue;
    }

    public void setReplacementValue(String replacementValue) {
        this.replacementValue = replacementValue;
    }
}
