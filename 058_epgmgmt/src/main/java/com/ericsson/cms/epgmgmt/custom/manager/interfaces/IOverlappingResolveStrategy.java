/*
 * Declares the step that turns a station's schedule timestamps into ScheduleDuration updates; the
 * shown implementations delegate to ScheduleDurationUtil, and one ignores currentTimes.
 */
package com.ericsson.cms.epgmgmt.custom.manager.interfaces;

import com.ericsson.cms.epgmgmt.entity.ScheduleDuration;

import java.sql.Timestamp;
import java.util.List;

/**
 * Custom strategy interface for resolving overlapping schedules
 * 
 */
public interface IOverlappingResolveStrategy {
	List<ScheduleDuration> apply(List<Timestamp> scheduleTime,
			List<Timestamp> currentTimes);
}
