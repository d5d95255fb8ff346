package com.ericsson.cms.epgmgmt.custom.rule.implement;

import com.ericsson.cms.epgmgmt.custom.manager.interfaces.IOverlappingResolveStrategy;
import com.ericsson.cms.epgmgmt.entity.ScheduleDuration;

import java.sql.Timestamp;
import java.util.List;

/**
 * This strategy will reduce the duration of the former schedule to resolve the
 * overlapping
 * 
 */
public class CropEarlierResolveStrategy implements IOverlappingResolveStrategy {

	/**
	 * Only the schedule times are used here; currentTimes is ignored.
	 */
	@Override
	public List<ScheduleDuration> apply(List<Timestamp> scheduleTime,
			List<Timestamp> currentTimes) {
		// A new util is created per call, so the strategy holds no state between calls.
		ScheduleDurationUtil filterOverlappingSchedule = new ScheduleDurationUtil();
		return filterOverlappingSchedule.getOverlappingPreSchedule(scheduleTime);
	}

}
