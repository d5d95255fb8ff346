/*
 * Abstract value widget that adds a separate field value; its inherited setValue ignores input and
 * getValue returns an empty string.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

public abstract class ComplicatedValueWidget extends SingleValueWidget {
	public abstract void setFieldValue(String val);

	public abstract String getFieldValue();

	@Override
	public void setValue(String val) {
	}

	@Override
	public String getValue() {
		return "";
	}
}
