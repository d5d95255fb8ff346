package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

/**
 * Key to specify what type of node we're processing
 */
public enum RhsType {
    /**
     * Tells which kind of right-hand side a condition node holds. Each node subclass returns a
     * fixed value.
     */
    FIELD,
    VALUE,
    COMPLEX
}
