package com.ericsson.cms.epgmgmt.custom.rule.implement;

import com.ericsson.cms.epgmgmt.custom.manager.interfaces.IOverlappingResolveStrategy;
import com.ericsson.cms.epgmgmt.entity.ScheduleDuration;

import java.sql.Timestamp;
import java.util.List;

/**
 * This strategy will reduce the duration of the later schedule to resolve the
 * overlapping
 * 
 */

public class CropLaterResolveStrategy implements IOverlappingResolveStrategy {

    /**
     * Unlike the earlier-crop strategy, this one passes currentTimes on to the util.
     */
    @Override
    public List<ScheduleDuration> apply(List<Timestamp> scheduleTime, List<Timestamp> currentTimes) {
        ScheduleDurationUtil filterOverlappingSchedule = new ScheduleDurationUtil();
        return filterOverlappingSchedule.getOverlappingNextSchedule(scheduleTime, currentTimes);

    }
}
