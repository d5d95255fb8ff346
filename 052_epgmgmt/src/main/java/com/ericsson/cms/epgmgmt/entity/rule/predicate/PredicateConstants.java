package com.ericsson.cms.epgmgmt.entity.rule.predicate;

/**
 * Predicate constants
 *
 */
public abstract interface PredicateConstants {
    /** Missed literal value */
    String MISSED_LITERAL_VALUE = "-MISSED-LITERAL-VALUE-";
    /** Data type is not supported */
    String DATATYPE_NOT_SUPPORTED = "-DATATYPE-NOT-SUPPORTED-";
}
