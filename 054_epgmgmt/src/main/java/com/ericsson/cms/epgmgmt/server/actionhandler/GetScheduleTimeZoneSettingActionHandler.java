/*
 * Returns the configured schedule time zone and its offset in minutes in one
 * ScheduleTimeZoneSettingResult, both read from the injected ConfigPropertiesService on each call
 * with nothing cached in this handler.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetScheduleTimeZoneSettingAction;
import com.ericsson.cms.epgmgmt.shared.ScheduleTimeZoneSettingResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetScheduleTimeZoneSettingActionHandler implements ActionHandler<GetScheduleTimeZoneSettingAction, ScheduleTimeZoneSettingResult> {
    /**
     * Injected by Spring through setSystemConfig; execute has no null check, so it must be set
     * first.
     */
    private ConfigPropertiesService systemConfig;

    @Override
    public Class<GetScheduleTimeZoneSettingAction> getActionType() {
        return GetScheduleTimeZoneSettingAction.class;
    }

    @Override
    public ScheduleTimeZoneSettingResult execute(GetScheduleTimeZoneSettingAction action) throws DispatchException {
        // Argument order is offset first, then zone name.
        return new ScheduleTimeZoneSettingResult(systemConfig.getScheduleTimezoneMinutesOffset(), systemConfig.getScheduleTimezone());
    }

    @Autowired
    public void setSystemConfig(ConfigPropertiesService systemConfig) {
        this.systemConfig = systemConfig;
    }
}
