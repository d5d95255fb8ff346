package com.sysavio.metadatamanager.validation;

import java.io.Serializable;

/** One fault a validator found in a metadata document: where it is and what is wrong. */
public class ValidationError implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String location;
    private final String message;

    public ValidationError(String location, String message) {
        this.location = location;
        this.message = message;
    }

    public String getLocation() {
        return location;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return location == null ? message : location + ": " + message;
    }
}
