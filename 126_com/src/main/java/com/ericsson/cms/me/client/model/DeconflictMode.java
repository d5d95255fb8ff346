package com.ericsson.cms.me.client.model;

/**
 * What the conflict-resolution screen was opened for: saving a title's enhancement, previewing
 * rules, or a template's step.
 */
public enum DeconflictMode {
    SAVE, RULES_PREVIEW, TEMPLATE
}
