/*
 * Plugins implementing this are handed an IJobManagement instance through its setter.
 */
package com.ericsson.cms.epgmgmt.service;

public interface IPrivilegedPlugin {
	void setJobManagement(IJobManagement jobManagement);
}
