/*
 * JAXB-bound root that holds groups of field mappings, each group tagged with the asset type it
 * applies to.
 */
package com.ericsson.cms.customrules.po;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CpProfileFieldMapping")
@XmlAccessorType(XmlAccessType.FIELD)
public class CpProfileFieldMapping {

	@XmlElement(name = "mappings")
	private List<Mappings> mappings;
	
	/**
	 * Scans the groups in order and returns the first whose asset type equals the argument, or
	 * null when none match; a null list makes the loop throw.
	 */
	public Mappings getMappingByAssetType(String forAssetType){
		for (Mappings mappings : getMappings()) {
			if (forAssetType.equals(mappings.getForAssetType())) {
				return mappings;
			}
		}
		return null;
	}

	public List<Mappings> getMappings() {
		return mappings;
	}

	public void setMappings(List<Mappings> mappings) {
		this.mappings = mappings;
	}

}
