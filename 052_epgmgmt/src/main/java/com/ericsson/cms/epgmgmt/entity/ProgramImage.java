/*
 * Maps one row of PROGRAM_IMAGE to an entity keyed by an embedded composite key. Each row holds
 * descriptive image metadata for a program, plus active, expiration and last-update dates. Callers
 * fill it through setters. The named query selects the images that share one provider id and one
 * program id. toString, equals and hashCode are all derived from the object's fields by
 * reflection.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The named query takes two parameters, providerId and programId, and matches them against fields
 * of the embedded key, so it can return several images for one program of one provider.
 */
@Entity
@Table(name = "PROGRAM_IMAGE")
@NamedQueries({ @NamedQuery(name = "ProgramImange.byProviderAndProgramId", query = "SELECT pi FROM ProgramImage pi WHERE pi.id.providerId =:providerId and pi.id.programId = :programId") })
public class ProgramImage extends BaseEntity {
    private static final long serialVersionUID = 8451895074834976285L;

    // Holds the whole primary key; getImageId reads one of its parts, so this field must be set
    // before that getter is used.
    @EmbeddedId
    private ProgramImagePK id;
    
    @Column(name = "image_type_id")
    private String imageTypeid;

    @Column(name = "series_id")
    private String seriesId;

    @Column(name = "number_of_people")
    private Integer numberOfPeople;
    
    @Column(name = "zoom_level")
    private Integer zoomLevel;
    
    @Column(name = "cast_weight")
    private Integer castWeight;
    
    @Column(name = "caption")
    private String caption;
    
    @Column(name = "credit")
    private String credit;
    
    @Column(name = "active_date")
    private Date activedate;
    
    @Column(name = "expiration_date")
    private Date expirationdate;
    
    @Column(name = "LAST_UPDATE_DATE")
    private Date lastUpdateDate;

    public ProgramImagePK getId() {
        return id;
    }

    // Reads the image id out of the composite key, so it throws NullPointerException if no key has
    // been set.
    public String getImageId() {
        return id.getImageId();
    }

    public String getImageTypeid() {
        return imageTypeid;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public Integer getNumberOfPeople() {
        return numberOfPeople;
    }

    public Integer getZoomLevel() {
        return zoomLevel;
    }

    public Integer getCastWeight() {
        return castWeight;
    }

    public String getCaption() {
        return caption;
    }

    public String getCredit() {
        return credit;
    }

    public Date getActivedate() {
        return activedate;
    }

    public Date getExpirationdate() {
        return expirationdate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setId(ProgramImagePK id) {
        this.id = id;
    }

    public void setImageTypeid(String imageTypeid) {
        this.imageTypeid = imageTypeid;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setNumberOfPeople(Integer numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }

    public void setZoomLevel(Integer zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setCastWeight(Integer castWeight) {
        this.castWeight = castWeight;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setActivedate(Date activedate) {
        this.activedate = activedate;
    }

    public void setExpirationdate(Date expirationdate) {
        this.expirationdate = expirationdate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    @Override
    public String toString()
    {
        // Lists every field by reflection, so new fields show up in log output without editing
        // this method.
        return ToStringBuilder.reflectionToString(this);
    }
    
    @Override
    public int hashCode()
    {
        // The hash covers every non-static, non-transient field, inherited ones included, so
        // changing any field after the entity is placed in a hash-based collection makes it
        // unfindable there.
        return HashCodeBuilder.reflectionHashCode(this);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Two images are equal only when all such fields match, consistent with hashCode; two
        // instances with the same key but different metadata are not equal.
        return EqualsBuilder.reflectionEquals(this, obj);
    }
    

}
