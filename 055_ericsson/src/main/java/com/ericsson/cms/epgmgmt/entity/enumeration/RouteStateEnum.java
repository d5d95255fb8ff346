package com.ericsson.cms.epgmgmt.entity.enumeration;

/*
 * EPG Management Route State
 */
public enum RouteStateEnum {
	// Available Route States
	RUNNING, STOPPED

}
