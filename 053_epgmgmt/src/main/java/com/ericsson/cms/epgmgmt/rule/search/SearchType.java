package com.ericsson.cms.epgmgmt.rule.search;

/**
 * supported entity search field types.
 */
public enum SearchType {

    /**
     * numeric type field
     */
    NUMERIC,

    /**
     * date type field
     */
    DATE,
    /**
     * string type field
     */
    STRING,
    /**
     * work order process status field, compared as text
     */
    PROCESSSTATUS,

}
