/*
 * XPath strings that select the value attribute of named custom fields, one per field name such as
 * Title_State or Force_Targeting, plus the literal value not_required.
 */
package com.ericsson.cms.customrules;

public interface Constants {

	String TITLE_XPATH_STATE_FIELD = "/Fields/CustomFields/CustomField[@name=Title_State]/@value";
	String TITLE_XPATH_FORCE_TARGETING = "/Fields/CustomFields/CustomField[@name=Force_Targeting]/@value";
	String TITLE_XPATH_SM_REQ_STATES = "/Fields/CustomFields/CustomField[@name=Required_Title_States]/@value";
	String TITLE_XPATH_SM_EVENT = "/Fields/CustomFields/CustomField[@name=Title_State_Machine_Event]/@value";
	String TITLE_XPATH_SM_PROFILE = "/Fields/CustomFields/CustomField[@name=Title_State_Machine_Profile]/@value";
	String TITLE_EVENT_NOT_REQ = "not_required";

}
