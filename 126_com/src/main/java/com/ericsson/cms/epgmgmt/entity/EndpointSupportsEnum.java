package com.ericsson.cms.epgmgmt.entity;

/**
 * Operations an endpoint supports: retrieve, publish or both.
 * @see EndpointDetails
 */
public enum EndpointSupportsEnum {
	/**
	 * Constant names are written to the SUPPORTS column, so renaming them breaks stored rows.
	 */
	SupportsBoth,
	RetrieveOnly,
	PublishOnly
}
