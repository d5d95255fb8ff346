/*
 * Schema classification of a profile file; INVALID_PROFILE means no schema matched.
 */
package com.ericsson.cms.profile.model;

public enum ProfileCategory {
	CONTENT_PROCESSING_PROFILE,
	DEVICE_PROFILE,
	INVALID_PROFILE
}
