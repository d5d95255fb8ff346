/*
 * Checked exception wrapping another exception as its cause for scheduler calls.
 */
package com.ericsson.cms.epgmgmt.service;

public class ScheduleException extends Exception {

	private static final long serialVersionUID = 3409125764099838860L;

	public ScheduleException(Exception ex){
		super(ex);
	}
}
