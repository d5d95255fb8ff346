/*
 * Single-method callback whose doAction runs work supplied by the caller.
 */
package com.ericsson.cms.epgmgmt.shared;

public interface CallbackAction {

	void doAction();

}
