/*
 * Because this is a subtype of ExportToXMLException, the wrapper factories return it unchanged and
 * export-failure handlers also catch it.
 */
package com.ericsson.cms.epgmgmt.exception;

/**
 * The exception indicates that no data found.
 */
public class NoDataFoundException extends ExportToXMLException {

    private static final long serialVersionUID = -1018490455935066419L;

    public NoDataFoundException(String message, Throwable t) {
        super(message, t);
    }

    public NoDataFoundException(String message) {
        super(message);
    }

}
