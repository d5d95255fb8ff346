/*
 * Value widget with nothing to edit: it always validates, ignores setValue, and returns its
 * never-assigned value, which is null.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

public class EmptyRHS extends SingleValueWidget {
	private String value;
	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void setValue(String val) {
	}
}
