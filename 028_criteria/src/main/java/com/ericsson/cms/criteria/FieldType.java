package com.ericsson.cms.criteria;

/**
 * The FieldType enum identifies for the user the types of special functionality
 * field being treated by a Predicate
 *
 */

public enum FieldType {
    /**
     * Kinds of special handling a Predicate field may need.
     */
    ASSET, PMM_TITLE, SITE, LICENSE, ENHANCEMENT, INSIGHTS
}
