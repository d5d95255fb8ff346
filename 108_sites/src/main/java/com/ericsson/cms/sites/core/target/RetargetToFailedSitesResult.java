package com.ericsson.cms.sites.core.target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>RetargetToFailedSitesResult</code> holds the result of a retarget to failed sites operation.
 */
public class RetargetToFailedSitesResult implements Serializable {
    /** Constant <code>serialVersionUID=7779410966671826175L</code> */
    private static final long serialVersionUID = 7779410966671826175L;

    /** IDs of titles targeted to their failed sites */
    private List<Long> targetedTitleIds = new ArrayList<Long>();

    /** IDs of titles untargeted (no action needed) */
    private List<Long> untargetedTitleIds = new ArrayList<Long>();

    /** Map with IDs of titles The exception message object explaining why the targeting failed */
    private Map<Long, String> failedIds = new HashMap<Long, String>();

    /** Getter for the field <code>targetedTitleIds</code>. */
    public List<Long> getTargetedTitleIds() {
        // The live list is returned, not a copy; TitleTargetHelper appends to it directly across
        // titles.
        return targetedTitleIds;
    }

    /** Setter for the field <code>targetedTitleIds</code>. */
    public void setTargetedTitleIds(List<Long> targetedTitleIds) {
        // Passing null here makes later add calls in TitleTargetHelper throw NullPointerException.
        this.targetedTitleIds = targetedTitleIds;
    }

    /** Getter for the field <code>untargetedTitleIds</code>. */
    public List<Long> getUntargetedTitleIds() {
        return untargetedTitleIds;
    }

    /** Setter for the field <code>untargetedTitleIds</code>. */
    public void setUntargetedTitleIds(List<Long> untargetedTitleIds) {
        this.untargetedTitleIds = untargetedTitleIds;
    }

    /** Getter for the field <code>failedIds</code>. */
    public Map<Long, String> getFailedIds() {
        // Keyed by master title id; a title failing twice keeps only the last message. The value
        // is the exception's localized message and may be null.
        return failedIds;
    }

    /** Setter for the field <code>failedIds</code>. */
    public void setFailedIds(Map<Long, String> failedIds) {
        // Like the list setters, null here breaks later put calls; callers must supply a mutable
        // map.
        this.failedIds = failedIds;
    }

}
