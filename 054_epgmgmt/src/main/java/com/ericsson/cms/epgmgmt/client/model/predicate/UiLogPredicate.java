/*
 * Carries a validation rule's log message and error level to and from the rule screens as a plain
 * bean.
 */
package com.ericsson.cms.epgmgmt.client.model.predicate;

import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleErrorLevelEnum;

/**
 * Predicate of a validation rule: the message logged, at its error level, when the rule's clauses
 * match.
 */
@SuppressWarnings("serial")
public class UiLogPredicate extends UiPredicate
{
    /**
     * Starts at -1, the same unsaved marker the base class uses for its id; getId and setId here
     * read and write this field, not the one in UiPredicate.
     */
    private long id = -1;
    private String logMessage;
    private UiRuleErrorLevelEnum errorLevel;

    public UiLogPredicate()
    {
    }

    public UiLogPredicate(String logMessage)
    {
        this.logMessage = logMessage;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getLogMessage()
    {
        return logMessage;
    }

    public void setLogMessage(String logMessage)
    {
        this.logMessage = logMessage;
    }

    public UiRuleErrorLevelEnum getErrorLevel()
    {
        return errorLevel;
    }

    public void setErrorLevel(UiRuleErrorLevelEnum errorLevel)
    {
        this.errorLevel = errorLevel;
    }
}
