package com.sysavio.cms.contentmgmt.titlelist.entities;

import java.io.Serializable;
import java.util.Date;

/** A named, typed property of a title list; the value is held in the member of its type. */
public class AssetListMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kinds of value a title list property holds. */
    public enum DataType {
        STRING, INTEGER, BOOLEAN, DATE, TIME, IMAGE
    }

    private String name;
    private DataType dataType;
    private String stringValue;
    private Long longValue;
    private Boolean booleanValue;
    private Date dateValue;
    private String timeValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public Date getDateValue() {
        return dateValue;
    }

    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }

    public void setLongValue(Long longValue) {
        this.longValue = longValue;
    }

    public void setBooleanValue(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    /** The value in the member of this property's data type (the string for a string or image). */
    public Object getTypedValue() {
        if (dataType == null) {
            return null;
        }
        switch (dataType) {
            case INTEGER:
                return longValue;
            case BOOLEAN:
                return booleanValue;
            case DATE:
                return dateValue;
            case TIME:
                return timeValue;
            default:
                return stringValue;
        }
    }
}
