package com.sysavio.cms.contentmgmt.titlelist.entities;

import java.io.Serializable;

/** A named value kept for one title asset in a title list (e.g. a segment id or a start offset). */
public class AssetListElementMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String stringValue;
    private Integer integerValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public Integer getIntegerValue() {
        return integerValue;
    }

    public void setIntegerValue(Integer integerValue) {
        this.integerValue = integerValue;
    }
}
