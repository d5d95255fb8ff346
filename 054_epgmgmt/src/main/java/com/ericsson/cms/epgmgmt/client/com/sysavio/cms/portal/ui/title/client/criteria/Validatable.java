/*
 * Implementers report through validate whether their current state is valid.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

public interface Validatable {
	boolean validate();
}
