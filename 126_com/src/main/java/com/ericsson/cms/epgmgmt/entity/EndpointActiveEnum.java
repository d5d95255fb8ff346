package com.ericsson.cms.epgmgmt.entity;

/**
 * Direction in which an endpoint is currently active.
 */
public enum EndpointActiveEnum {
	/**
	 * Constant names are written to the ACTIVE column, so renaming them breaks stored rows.
	 */
	Neither,
	Retrieve,
	Publish
}
