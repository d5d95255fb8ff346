package com.sysavio.metadatamanager.util;

/** A metadata date value in none of the accepted forms. */
public class DateParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DateParseException(String message) {
        super(message);
    }
}
