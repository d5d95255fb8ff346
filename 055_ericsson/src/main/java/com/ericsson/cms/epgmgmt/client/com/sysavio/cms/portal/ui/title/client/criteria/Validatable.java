/*
 * Declares one boolean check, validate, that implementers use to report validity.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria;

public interface Validatable {
	boolean validate();
}
