package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * Definition for the date field
 */
public class UIDateFieldDefinition extends UISimpleFieldDefinition {

	/**
	 * Instance of the date datatype
	 */
	private UIFieldDataType datatype;

	/**
	 * Display format
	 */
	private String displayFormat;
	
	/**
	 * This is a SimpleDateFormat-style pattern. The quoted T is emitted literally between the date
	 * part and the 24-hour time part.
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * Constructor
	 */
	public UIDateFieldDefinition() {
		super();
		
		// The datatype is fixed at construction; the display format does not change it.
		datatype = new DateDataType();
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
	 * @param format the displayFormat to set
	 */
	public void setDisplayFormat(String format) {
		// The display format stays null until this is called, and DATE_PATTERN is not applied in
		// its place here.
		this.displayFormat = format;
	}

	/**
	 * @see com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition#accept(com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor)
	 */
	@Override
	public void accept(IUIFieldDefinitionVisitor visitor) {
		visitor.visit(this);
	}

}
