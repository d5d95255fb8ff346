/*
 * Copies one time zone offset and name onto a schedule and, when it has one, onto its program, so
 * both report the same zone.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ProgramGuideActionHelper {
    public void updateTimezoneInfo(final UiSchedule uiSchedule, final int timeZoneOffset, final String timeZone) {

        uiSchedule.setScheduleTimeZoneOffset(timeZoneOffset);
        uiSchedule.setScheduleTimeZone(timeZone);

        // A schedule may lack a program; its own fields are already set, so only the nested copy
        // is skipped.
        if (uiSchedule.getUiProgram() != null) {
            uiSchedule.getUiProgram().setScheduleTimeZoneOffset(timeZoneOffset);
            uiSchedule.getUiProgram().setScheduleTimeZone(timeZone);
        }
    }
}
