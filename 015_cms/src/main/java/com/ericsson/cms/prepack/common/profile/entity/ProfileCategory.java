package com.ericsson.cms.prepack.common.profile.entity;

public enum ProfileCategory {

    CONTENT_PROCESSING_PROFILE,        // Content_processing_profile
    DEVICE_PROFILE,                    // Device profile
    /**
     * Returned by validation when the file matches neither schema; no profile object is built for
     * it.
     */
    INVALID_PROFILE                    // Invalid profile
}
