/*
 * Publisher is persisted as the Receiver partner subtype and serialized to XML with root element
 * receiver. Its named queries list all publishers ordered by name, find one by exact name and
 * count them.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A Publisher is an EPG Partner of partner type Receiver.
 * 
 * @see Provider
 */
@Entity
@NamedQueries({ @NamedQuery(name = "Publisher.findAll", query = "SELECT p FROM Publisher p order by name"),
        @NamedQuery(name = "Publisher.byName", query = "SELECT p FROM Publisher p WHERE p.name = :NAME"),
        @NamedQuery(name = "Publisher.countAll", query = "SELECT count(*) FROM Publisher p") })
@DiscriminatorValue("Receiver")
@XmlRootElement(name = "receiver")
public class Publisher extends Partner {
	private static final long serialVersionUID = 3373115380721267903L;

	public Publisher() {
		super();
		// Partner type Receiver matches the discriminator value, so a fresh instance agrees with
		// the stored row type.
		setPartnerType(PartnerTypeEnum.Receiver);
	}

	@Override
	public String toString() {
		// Prints as an EPG Receiver, as in "EPG Receiver - ID:3 Name:guide", following the
		// persisted type rather than the class name.
		return "EPG Receiver - ID:" + getId() + " Name:" + getName();
	}
}
