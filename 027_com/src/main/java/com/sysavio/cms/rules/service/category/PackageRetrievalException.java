package com.sysavio.cms.rules.service.category;

/** A rule package could not be read (e.g. none has the name asked for). */
public class PackageRetrievalException extends Exception {

    private static final long serialVersionUID = 1L;

    public PackageRetrievalException(String message) {
        super(message);
    }
}
