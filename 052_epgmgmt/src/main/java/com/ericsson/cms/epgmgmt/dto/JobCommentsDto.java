/*
 * Holds a job's comment text and a recoveredFrom value, serializable and written by Jackson
 * without null properties.
 */
package com.ericsson.cms.epgmgmt.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * An unset recoveredFrom or comments produces no key at all in the JSON Jackson writes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JobCommentsDto implements Serializable {

    private static final long serialVersionUID = 8601994094110772574L;

    private String comments;

    private String recoveredFrom;

    /**
     * @return the comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * @param comments
     *            the comments to set
     */
    public JobCommentsDto setComments(String comments) {
        // Returns this so calls chain, e.g. new
        // JobCommentsDto().setComments(c).setRecoveredFrom(r).
        this.comments = comments;
        return this;
    }

    /**
     * @return the recoveredFrom
     */
    public String getRecoveredFrom() {
        return recoveredFrom;
    }

    /**
     * @param recoveredFrom
     *            the recoveredFrom to set
     */
    public JobCommentsDto setRecoveredFrom(String recoveredFrom) {
        this.recoveredFrom = recoveredFrom;
        return this;
	}

}
