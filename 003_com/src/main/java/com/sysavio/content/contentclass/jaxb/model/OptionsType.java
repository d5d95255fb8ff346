package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The options of a field in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OptionsType")
public class OptionsType {

	@XmlElement(name = "option")
	protected List<OptionType> option;

	/**
	 * @return the live list (never null)
	 */
	public List<OptionType> getOption() {
		if (option == null) {
			option = new ArrayList<OptionType>();
		}
		return option;
	}

}
