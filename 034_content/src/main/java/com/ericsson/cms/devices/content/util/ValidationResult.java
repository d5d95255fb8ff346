package com.ericsson.cms.devices.content.util;

import java.io.Serializable;

/**
 * Outcome of a validation; EMPTY covers both no result and an undetermined one.
 */
public enum ValidationResult implements Serializable {
    /** result is empty or can not determined */
    EMPTY,

    /** result is valid */
    SUCCESS,

    /** result is valid but target spec is not supported */
    IGNORE,

    /** result is invalid */
    FAIL,

    /** result is pending */
    PENDING  
}
