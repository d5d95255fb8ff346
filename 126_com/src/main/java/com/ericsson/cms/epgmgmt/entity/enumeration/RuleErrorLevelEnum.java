package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * Enum used to distinguish the level of errors raised on executing the rules: information, warning or abort.
 */
public enum RuleErrorLevelEnum
{
    /**
     * Order is by declaration, so ordinal() runs from INFO (0) up to ABORT (2).
     */
    INFO, WARNING, ABORT;
}
