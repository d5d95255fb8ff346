package com.ericsson.cms.epgmgmt.utility.exception;

/**
 * Merging rows into a table failed; the cause is the database or parsing error.
 */
public class TableMergeException extends Exception {

    private static final long serialVersionUID = 1L;

    public TableMergeException(Throwable cause) {
        super(cause);
    }
}
