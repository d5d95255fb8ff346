/*
 * Maps one LINEUP row that ties a station to a headend for a provider, keyed by the four-part
 * LineupPK. The headend and station associations reuse the provider, headend and station columns
 * of that key and are read-only, so the foreign keys are written only through the LineupPK fields;
 * setting headend or station alone changes nothing in the row. Effective and expiration dates are
 * stored as timestamps.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "LINEUP")
public class Lineup extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private LineupPK id;

    @Column(name = "DEVICE", length=2)
    private String device;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="EFFECTIVE_DATE")
    private Date effectiveDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="EXPIRATION_DATE")
    private Date expirationDate;

    /**
     * Required by the column definition; holds a single character.
     */
    @Column(name = "SERVICE_TIER", nullable=false)
    private Character serviceTier;

    @Column(name = "TMS_CHANNEL", nullable=false, length=20)
    private String tmsChannel;

    //uni-directional many to one association to Headend
    @ManyToOne
    @JoinColumns({
        // PROVIDER_ID is shared by both associations and the embedded key, which is why every join
        // column here is read-only; two writable mappings of one column are rejected by Hibernate.
        @JoinColumn(name="PROVIDER_ID", referencedColumnName="PROVIDER_ID", nullable=false,insertable=false,updatable=false),
        @JoinColumn(name="HEADEND_ID", referencedColumnName="HEADEND_ID", nullable=false,insertable=false,updatable=false)
        })
    private Headend headend;

    //uni-directional many to one association to Station
    @ManyToOne
    @JoinColumns({
        // Same read-only pattern: the station is found from PROVIDER_ID and STATION_ID of the key.
        @JoinColumn(name="PROVIDER_ID", referencedColumnName="PROVIDER_ID", nullable=false,insertable=false,updatable=false),
        @JoinColumn(name="STATION_ID", referencedColumnName="STATION_ID", nullable=false,insertable=false,updatable=false)
        })
    private Station station;

    public Lineup() {
    }

    /**
     * Delegates to the embedded key, so id must be set first or this and setProviderId throw
     * NullPointerException.
     */
    public Long getProviderId() {
        return this.id.getProviderId();
    }

    public void setProviderId(Long providerId) {
        this.id.setProviderId(providerId);
    }

    public LineupPK getId() {
        return this.id;
    }

    public void setId(LineupPK id) {
        this.id = id;
    }

    public String getDevice() {
        return this.device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Date getEffectiveDate() {
        return this.effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Character getServiceTier() {
        return this.serviceTier;
    }

    public void setServiceTier(Character serviceTier) {
        this.serviceTier = serviceTier;
    }

    public String getTmsChannel() {
        return this.tmsChannel;
    }

    public void setTmsChannel(String tmsChannel) {
        this.tmsChannel = tmsChannel;
    }

    public Headend getHeadend() {
        return this.headend;
    }

    public void setHeadend(Headend headend) {
        this.headend = headend;
    }

    public Station getStation() {
        return this.station;
    }

    public void setStation(Station station) {
        this.station = station;
    }
}
