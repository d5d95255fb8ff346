package com.ericsson.cms.search.exception;

/** A search predicate whose value cannot be turned into a query (e.g. a bad relative time). */
public class PredicateValidateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PredicateValidateException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
