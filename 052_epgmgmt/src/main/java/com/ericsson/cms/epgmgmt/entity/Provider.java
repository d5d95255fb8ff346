/*
 * Provider is the partner subtype stored with discriminator value Provider. Its named queries list
 * all providers by name, fetch one by exact name and count them.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A Provider is an EPG Partner of partner type Provider.
 * 
 * @see Publisher
 */
@Entity
@NamedQueries({ @NamedQuery(name = "Provider.findAll", query = "SELECT p FROM Provider p order by name"),
        @NamedQuery(name = "Provider.byName", query = "SELECT p FROM Provider p WHERE p.name = :NAME"),
        @NamedQuery(name = "Provider.countAll", query = "SELECT count(*) FROM Provider p") })
@DiscriminatorValue("Provider")
@XmlRootElement
public class Provider extends Partner {
    private static final long serialVersionUID = 7014991289308290806L;

    public Provider() {
        super();
        // Sets the partner type after the superclass constructor, so a newly built Provider
        // reports the Provider type even before it is persisted.
        setPartnerType(PartnerTypeEnum.Provider);
    }

    @Override
    public String toString() {
        // Produces text such as "EPG Provider - ID:5 Name:guide"; a null id or name prints as
        // null.
        return "EPG Provider - ID:" + getId() + " Name:" + getName();
    }
}
