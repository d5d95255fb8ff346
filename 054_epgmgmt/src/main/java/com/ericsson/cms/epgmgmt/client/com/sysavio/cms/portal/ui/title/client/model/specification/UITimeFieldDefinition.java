package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * Definition for the time (HH:mm:ss) field
 */
public class UITimeFieldDefinition extends UISimpleFieldDefinition {

	/**
	 * Instance of the Time datatype
	 */
	private UIFieldDataType datatype;

	/**
	 * Display format
	 */
	private String displayFormat;

	/**
	 * HH means hours 00-23 in 24-hour form, with no date part.
	 */
	public static final String TIME_PATTERN = "HH:mm:ss";
	
	/**
	 * Constructor
	 */
	public UITimeFieldDefinition() {
		super();
		
		// The datatype is fixed at construction; the display format does not change it.
		datatype = new TimeDataType();
	}

	/**
	 * @return the datatype
	 */
	@Override
	public UIFieldDataType getDatatype() {
		return datatype;
	}

	/**
	 * @return the displayFormat
	 */
	public String getDisplayFormat() {
		return displayFormat;
	}

	/**
	 * @param displayFormat the displayFormat to set
	 */
	public void setDisplayFormat(String displayFormat) {
		// The display format stays null until set, and TIME_PATTERN is not applied in its place
		// here.
		this.displayFormat = displayFormat;
	}

	/**
	 * @see com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition#accept(com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor)
	 */
	@Override
	public void accept(IUIFieldDefinitionVisitor visitor) {
		visitor.visit(this);
	}

}
