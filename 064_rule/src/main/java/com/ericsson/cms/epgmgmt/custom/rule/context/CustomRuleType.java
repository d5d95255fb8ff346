/*
 * Categories a custom rule can belong to: validation or normalization scope.
 */
package com.ericsson.cms.epgmgmt.custom.rule.context;

public enum CustomRuleType {
    VALIDATION, ALL_NORMALIZATION, INGEST_NORMALIZAITON, EXPORT_NORMALIZATION;
}
