package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The keys of the disabled options of a field in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisabledOptionsType")
public class DisabledOptionsType {

	@XmlElement(name = "key")
	protected List<String> key;

	/**
	 * @return the live list (never null)
	 */
	public List<String> getKey() {
		if (key == null) {
			key = new ArrayList<String>();
		}
		return key;
	}

}
