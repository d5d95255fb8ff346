package com.sysavio.cms.title.search.entities;

/** A saved title search asked for by a user who may not use it. */
public class UnauthorizedUserException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnauthorizedUserException(String message) {
        super(message);
    }
}
