/*
 * Checks that the quick exporter counts only the schedules its filter model selects. The test
 * seeds a new provider with one station, one program and three schedules on either side of a
 * start-time cutoff. It then builds the model as a map of flags and SQL fragments and asks the
 * QuickExporter bean from the shared test context for the count.
 */
package com.ericsson.cms.epgmgmt.export.worker;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.util.DateUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Programme-guide quick export: the module's quick exporter counts the master schedules
 * of a programme guide filter through ExportExecutor, the filter model as the quick export
 * dialog's handler builds it (provider, start time, channels).
 */
public class QuickExporterJobTest {

    @Test
    public void schedulesOfTheGuideFilterAreCounted() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        Provider provider = new Provider();
        provider.setName("quick-export-provider-" + System.nanoTime());
        // The nanoTime suffix keeps the provider name apart from any provider made earlier in the
        // same context; the returned id ties every row below to this provider.
        long providerId = ctx.getBean(IPartnerManager.class).create(provider);
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION) VALUES (?, 'ST1', 'Station One', 'ONE', 'none')",
                providerId);
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'PR1', 'Evening News')", providerId);
        // The cutoff used below is 2030-01-01 00:00, so SC0 falls the day before it while SC1 and
        // SC2 fall after it.
        String[][] schedules = { { "SC0", "2029-12-31 18:00:00" }, { "SC1", "2030-01-01 18:00:00" }, { "SC2", "2030-01-02 18:00:00" } };
        for (String[] schedule : schedules) {
            master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC)"
                    + " VALUES (?, ?, 'ST1', 'PR1', ?, 1800, 'en', 'N')", providerId, schedule[0], Timestamp.valueOf(schedule[1]));
        }

        Map<String, Object> model = new HashMap<String, Object>();
        // The model values are SQL fragments rather than plain values, so a provider id of 42 goes
        // in as " = 42 ".
        model.put("provider_id", String.format(" = %d ", providerId));
        model.put("filterByDate", true);
        // The cutoff literal is produced by DateUtils.dateToSqlTime, so the fragment follows
        // whatever format that method renders.
        model.put("dateFilter", String.format(" s.START_TIME >= %s ", DateUtils.dateToSqlTime(Timestamp.valueOf("2030-01-01 00:00:00"))));
        model.put("filterByChannels", true);
        model.put("channelFilter", " in ('ST1') ");
        model.put("filterByHeadends", false);
        model.put("programStationRelatedSchedule", true);
        model.put("filterByExpiredTime", false);

        // Tracing the filter: SC0 fails the date test and SC1 and SC2 pass it, and all three are
        // on station ST1, so the expected count is 2.
        assertEquals(2, ctx.getBean(QuickExporter.class).getScheduleCountByStartTime(model));
    }
}
