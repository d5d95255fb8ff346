package com.ericsson.cms.devices.webservices.utils;

public class ParamCommonConstants {

	/**
	 * Parameter names: TITLE_ID = titleId, FIELD = field, FIELD_VALUE = value,
	 * FIELD_XPATH = fieldXpath, FIELD_VALUES = values
	 * 
	 */

	public static final String TITLE_ID = "titleId";
	public static final String FIELD = "field";

	public static final String FIELD_VALUE = "value";

	/**
	 * Request parameter names; changing a value changes the name clients must send.
	 */
	public static final String FIELD_XPATH = "fieldXpath";
	public static final String FIELD_VALUES = "values";

}
