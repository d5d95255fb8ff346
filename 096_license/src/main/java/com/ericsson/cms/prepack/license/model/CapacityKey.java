package com.ericsson.cms.prepack.license.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A capacityKey element of the licence fingerprint: the key id (e.g. the prepack key "FAT1021122/")
 * and its capacity as written in the file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CapacityKey {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String capacity;

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(final String capacity) {
		this.capacity = capacity;
	}
}
