package com.sysavio.cms.title.search;

/** A title search that cannot be run (e.g. its search engine is not available). */
public class InvalidSrchException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidSrchException(String message) {
        super(message);
    }
}
