/*
 * Message templates, each with one %s slot; String.format(FAILURE_TO_MERGE, "X") gives "Merge
 * failed for X". Interface fields are implicitly public static final.
 */
package com.ericsson.cms.epgmgmt.service;

public interface AlertServerPatterns {
    String FAILURE_TO_TRANSLATE = "Failure to translate EPG error for %s";
    String VALIDATION_RULE_ABORT = "Validation rule caused abort for %s";
    String VALIDATION_RULE_FAILED = "Validation rule failed for %s";
    String FAILURE_TO_MERGE = "Merge failed for %s";
    String FAILURE_TO_PUBLISH = "Failure to publish EPG data for %s";
}
