/*
 * Composite key for HEADEND made of a provider id and a headend id string. equals compares the
 * fields by reflection, and hashCode combines the same two fields. Equal keys therefore hash
 * alike, and null parts are tolerated.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The primary key class for the HEADEND database table.
 * 
 */
@Embeddable
public class HeadendPK implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name="PROVIDER_ID", nullable = false)
    private Long providerId;
    
    @Column(name="HEADEND_ID", nullable = false)
    private String headendId;

    public HeadendPK() {
    }
    
    public HeadendPK(Long providerId, String headendId){
        this.providerId = providerId;
        this.headendId = headendId;
    }
    
    public Long getProviderId() {
        return this.providerId;
    }
    public void setProviderId(Long value) {
        this.providerId = value;
    }

    public String getHeadendId() {
        return this.headendId;
    }
    public void setHeadendId(String value) {
        this.headendId = value;
    }
    
    @Override
    public int hashCode() {
        // The result depends on append order, so appending the fields in a different order would
        // give a different hash for the same key.
        return new HashCodeBuilder(17, 31)
                .append(providerId).append(headendId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {

        return  EqualsBuilder.reflectionEquals(this, obj);
    }
}
