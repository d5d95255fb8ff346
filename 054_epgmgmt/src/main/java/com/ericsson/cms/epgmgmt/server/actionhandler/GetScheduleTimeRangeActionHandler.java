/*
 * Reports the earliest and latest schedule times for a provider's stations, together with the
 * configured schedule time zone offset in minutes. The schedule manager and the system config are
 * inherited from ProgramGuideActionHandlerBase.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetScheduleTimeRangeAction;
import com.ericsson.cms.epgmgmt.shared.ScheduleDataTimeRangeResult;

import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Lazy
public class GetScheduleTimeRangeActionHandler extends ProgramGuideActionHandlerBase implements ActionHandler<GetScheduleTimeRangeAction, ScheduleDataTimeRangeResult> {

    @Override
    public Class<GetScheduleTimeRangeAction> getActionType() {
        return GetScheduleTimeRangeAction.class;
    }

    @Override
    public ScheduleDataTimeRangeResult execute(GetScheduleTimeRangeAction action) throws DispatchException {
        String providerId = action.getProviderId();
        List<String> stationIds = action.getStationIds();
        List<Date> timeRange = this.getScheduleManager().getScheduleTimeRange(providerId, stationIds);

        ScheduleDataTimeRangeResult result = new ScheduleDataTimeRangeResult();
        // Times are filled only when the manager returns exactly two dates, read as min then max;
        // a null, empty or other-sized list leaves start and end unset while the offset is still
        // returned.
        if (!CollectionUtils.isEmpty(timeRange) && timeRange.size() == 2) {
            result.setStartTime(timeRange.get(0).getTime()); // min
            result.setEndTime(timeRange.get(1).getTime());   // max
        }
        result.setTimezoneOffsetInMinutes(getSystemConfig().getScheduleTimezoneMinutesOffset());
        return result;
    }

}
