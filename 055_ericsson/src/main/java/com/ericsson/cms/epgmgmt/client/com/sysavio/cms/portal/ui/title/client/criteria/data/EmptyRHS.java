/*
 * Right-hand-side editor for operators that take no parameter: it always validates and ignores any
 * value passed to setValue.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data;

public class EmptyRHS extends SingleValueWidget {
    String value;

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void setValue(String value) {
		
	}
}
