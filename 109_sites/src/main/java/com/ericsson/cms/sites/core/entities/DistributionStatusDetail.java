/*
 * Lists the reasons behind a distribution status; three constants carry a fixed failure text and
 * the rest return null. DistributionSiteTitle stores these as ordinals, so reordering the
 * constants changes which detail a stored number denotes.
 */
package com.ericsson.cms.sites.core.entities;

public enum DistributionStatusDetail {
	NONE,
	DISTRIBUTION_LIMIT_EXCEEDED,
	INVALID_LICENSE,
	
	DEPENDENCY_TIMEOUT("Distribution Dependency Timeout"),
	
	DISTRIBUTION_TIMEOUT("Distribution Timeout"),
	
	SYSTEM_CRASH("System crash when distribution is on going"),
	
	WORKFLOW_FAILURE;

    private String fixFailureReason;

    private DistributionStatusDetail() {
    }

    private DistributionStatusDetail(String fixFailureReason) {
        this.fixFailureReason = fixFailureReason;
    }

    public String getFixFailureReason() {
        return fixFailureReason;
    }

    /**
     * Maps an ordinal back to its text, e.g. 3 gives the DEPENDENCY_TIMEOUT text and 0 gives null;
     * values outside 0 to 6 throw ArrayIndexOutOfBoundsException.
     */
    public static String mapFixFailureReason(int statusDetail) {
        return values()[statusDetail].getFixFailureReason();
    }
}
