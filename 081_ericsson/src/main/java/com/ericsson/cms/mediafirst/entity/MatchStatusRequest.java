/*
 * Holds a match provider id and a match id as a plain request object with no serialization
 * annotations. The values are set either through the two-argument constructor or through the
 * setters.
 */
package com.ericsson.cms.mediafirst.entity;

public class MatchStatusRequest {

    private String matchProviderId;
    private String matchId;

    public String getMatchProviderId() {
        return matchProviderId;
    }

    public void setMatchProviderId(String matchProviderId) {
        this.matchProviderId = matchProviderId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public MatchStatusRequest() {
    }

    /**
     * Constructor
     *
     * @param matchProviderId
     * @param matchId
     */
    public MatchStatusRequest(String matchProviderId, String matchId) {
        // Both ids are stored exactly as passed, with no null or empty check.
        this.matchProviderId = matchProviderId;
        this.matchId = matchId;
    }
}
