/*
 * Pairs each entity type constant with a fixed string tag, and maps a tag back to its constant by
 * a linear search over the constants.
 */
package com.ericsson.cms.scheduler;

import java.io.Serializable;

/**
 * This enum holds 'entity type' values used throughout the scheduling code.
 */
public enum ScheduleAssociatedEntityType implements Serializable {

	RULESET("ruleset"),
	DISTRIBUTION_SCHEDULE("DistributionSchedule"),
	SELF("SELF"),
	SOURCE("SOURCE"),
	SITES("Sites"),
	SITETIMER("sitetimer"),
	CMS_EMAIL_NOTIFICATION("CMEmailNotification_SCHEDULER");
	
	private final String entityType;
	
	private ScheduleAssociatedEntityType(String type) {
		this.entityType = type;
	}
	
	public String getEntityType() {
		return entityType;
	}
	
	/**
	 * The match is exact and case-sensitive: "ruleset" gives RULESET but "Ruleset" gives null, and
	 * a null or unknown tag also gives null.
	 */
	public static ScheduleAssociatedEntityType getByEntityType(String entityType) {
		if (entityType != null) {
			for (ScheduleAssociatedEntityType type : values()) {
				if (type.getEntityType().equals(entityType)) {
					return type;
				}
			}
		}
		return null;
	}
}
