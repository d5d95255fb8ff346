/*
 * Composite primary key of a lineup row: provider, lineup, headend and station ids together,
 * compared by value.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class LineupPK implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so an unset key part is null rather than 0.
     */
    @Column(name = "PROVIDER_ID", nullable=false, precision=19)
    private Long providerId;

    @Column(name = "LINEUP_ID", nullable=false, precision=19)
    private String lineupId;

    @Column(name = "HEADEND_ID", nullable=false)
    private String headendId;

    @Column(name = "STATION_ID", nullable=false)
    private String stationId;

    public String getLineupId() {
        return lineupId;
    }

    public void setLineupId(String lineupId) {
        this.lineupId = lineupId;
    }

    public String getHeadendId() {
        return headendId;
    }

    public void setHeadendId(String headendId) {
        this.headendId = headendId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other)
            return true;
        if(!(other instanceof LineupPK))
            return false;
        LineupPK castOther = (LineupPK) other;
        // lineupId is compared null-safely, but the other three are dereferenced, so headendId,
        // stationId and providerId must be non-null on this key.
        return Objects.equals(lineupId, castOther.lineupId) && headendId.equals(castOther.headendId)
         && stationId.equals(castOther.stationId) && providerId.equals(castOther.providerId);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = 17;
        // Standard 31-multiplier fold starting at 17; for example, with all four hash codes 0 the
        // result is 17 * 31^4 = 15699857. It dereferences all four fields, so every one must be
        // set.
        hash = hash * prime + this.lineupId.hashCode();
        hash = hash * prime + this.headendId.hashCode();
        hash = hash * prime + this.stationId.hashCode();
        hash = hash * prime + this.providerId.hashCode();
        return hash;
    }
}
