package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The partners of a content class in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentClassPartnerListType")
public class ContentClassPartnerListType {

	@XmlElement(name = "partner")
	protected List<ContentClassPartnerType> partner;

	/**
	 * @return the live list (never null)
	 */
	public List<ContentClassPartnerType> getPartner() {
		if (partner == null) {
			partner = new ArrayList<ContentClassPartnerType>();
		}
		return partner;
	}

}
