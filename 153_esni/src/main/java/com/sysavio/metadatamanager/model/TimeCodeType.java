package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * The typed value of a time code field: the time code text (hh:mm:ss:ff or hh:mm:ss.fff) and its
 * value in seconds.
 */
public class TimeCodeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;
    private final float floatValue;

    public TimeCodeType(String value, float floatValue) {
        this.value = value;
        this.floatValue = floatValue;
    }

    public float getFloatValue() {
        return floatValue;
    }

    @Override
    public String toString() {
        return value;
    }
}
