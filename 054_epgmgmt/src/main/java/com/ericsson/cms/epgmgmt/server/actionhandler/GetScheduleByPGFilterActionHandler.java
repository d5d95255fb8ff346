/*
 * Answers a GetScheduleByPGFilterAction by turning the action's program guide filter into a
 * parameter map with the inherited createPublishFilterParameterModel, loading matching schedule
 * rows from the ExportExecutor, and mapping each Object[] row into a UiSchedule with a nested
 * UiProgram. The configuration service supplies the schedule time zone and minute offset copied
 * onto every schedule. Spring creates the bean lazily and injects both collaborators through
 * setters, which must happen before execute runs.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.export.ExportExecutor;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.QuickExportActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetScheduleByPGFilterAction;
import com.ericsson.cms.epgmgmt.shared.ScheduleResult;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;
import com.ericsson.cms.epgmgmt.utility.misc.ParseUtils;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Get quick export schedule by pgFilter
 */
@Component
@Lazy
public class GetScheduleByPGFilterActionHandler extends QuickExportActionHandlerBase implements ActionHandler<GetScheduleByPGFilterAction, ScheduleResult> {

    private static Logger logger = LoggerFactory.getLogger(GetScheduleByPGFilterActionHandler.class);

    /**
     * Injected through setConfigService and read for every row to stamp the time zone name and
     * offset.
     */
    private ConfigPropertiesService systemConfig;

    /**
     * Injected through setExportExecutor; the sole source of the schedule rows in this handler.
     */
    private ExportExecutor exportExecutor;

    @Override
    public Class<GetScheduleByPGFilterAction> getActionType() {
        return GetScheduleByPGFilterAction.class;
    }

    /**
     * Any failure, including a parse error on one row, is logged and reported as a
     * DispatchException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ScheduleResult execute(GetScheduleByPGFilterAction action) throws DispatchException {
        UiProgramGuideFilter pgFilter = action.getPgFilter();
        try {
            // Passes null as the second argument, as the count handler does, so both requests
            // build their parameters the same way.
            Map<String, Object> paramModel = createPublishFilterParameterModel(pgFilter, null);
            OrderListValueMap<Object[]> scheduleMap = exportExecutor.loadScheduleByUpdatedDateData(paramModel);

            // A null list yields a null result instead of an empty ScheduleResult; an empty list
            // yields a result with no schedules.
            return (scheduleMap.getList() == null) ? null : convertToScheduleResult(scheduleMap);

        } catch (Exception e) {
            logger.error("GetScheduleByPGFilterAction failed : ", e);
            throw new DispatchException("GetScheduleByPGFilterAction failed : " + e.getMessage());
        }
    }

    /**
     * Reads each row by position: id, station id, start time, duration, provider id, update date,
     * program id, title, so a row needs at least eight entries. The first six are dereferenced
     * with toString and must be non-null; only program id and title may be null, which leaves that
     * UiProgram field unset.
     */
    private ScheduleResult convertToScheduleResult(OrderListValueMap<Object[]> scheduleMap) {
        ScheduleResult sr = new ScheduleResult();

        for (Object[] columns : scheduleMap.getList()) {
            UiSchedule schedule = new UiSchedule();
            int i = 0;
            schedule.setScheduleId(columns[i++].toString()); // id
            schedule.setStationId(columns[i++].toString()); // station_id
            // Start and update date share the pattern yyyy-MM-dd HH:mm:ss; start time takes one
            // getTime() call more than update date to reach the form setStartTime accepts.
            schedule.setStartTime(CalendarUtil.parseToDate(columns[i++].toString(), "yyyy-MM-dd HH:mm:ss").getTime().getTime()); // start_time
            // Duration text such as 1800 is parsed as an int and boxed into Long 1800.
            schedule.setDuration(new Long(ParseUtils.parseInt(columns[i++].toString(),0))); // duration
            schedule.setProviderId(columns[i++].toString()); // providerId
            schedule.setUpdateDate(CalendarUtil.parseToDate(columns[i++].toString(), "yyyy-MM-dd HH:mm:ss").getTime()); // updateDate

            schedule.setScheduleTimeZone(systemConfig.getScheduleTimezone());
            schedule.setScheduleTimeZoneOffset(systemConfig.getScheduleTimezoneMinutesOffset());

            UiProgram program = new UiProgram();
            Object obj;
            obj = columns[i++]; // program_id
            if (obj != null) {
                program.setProgramId(obj.toString());
            }
            // No increment here because the title is the last column read, index 7.
            obj = columns[i]; // program title
            if (obj != null) {
                program.setTitle(obj.toString());
            }
            schedule.setUiProgram(program);
            sr.getSchedules().add(schedule);
        }
        return sr;
    }

    public ConfigPropertiesService getConfigService() {
        return this.systemConfig;
    }

    @Autowired
    public void setConfigService(ConfigPropertiesService configService) {
        this.systemConfig = configService;
    }

    @Autowired
    public void setExportExecutor(ExportExecutor exportExecutor) {
        this.exportExecutor = exportExecutor;
    }

}
