package com.ericsson.cms.epgmgmt.server;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.shared.GetScheduleCountAction;
import com.ericsson.cms.epgmgmt.shared.LongResult;

/**
 * Job 9 (quick export by programme-guide filter): the quick export dialog's count of the schedules
 * its filter selects, sent through the dispatch servlet to its handler and the module's quick
 * exporter.
 */
public class QuickExportDispatchJobTest {

    @Test
    public void schedulesOfTheDialogsFilterAreCountedThroughTheDispatchServlet() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        Provider provider = new Provider();
        provider.setName("quick-export-dialog-" + System.nanoTime());
        long providerId = ctx.getBean(IPartnerManager.class).create(provider);
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION) VALUES (?, 'ST1', 'Station One', 'ONE', 'none')",
                providerId);
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'PR1', 'Evening News')", providerId);
        String[][] schedules = { { "SC0", "2029-12-31 18:00:00" }, { "SC1", "2030-01-01 18:00:00" }, { "SC2", "2030-01-02 18:00:00" } };
        for (String[] schedule : schedules) {
            master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC)"
                    + " VALUES (?, ?, 'ST1', 'PR1', ?, 1800, 'en', 'N')", providerId, schedule[0], Timestamp.valueOf(schedule[1]));
        }

        UiProgramGuideFilter filter = new UiProgramGuideFilter();
        filter.setProviderId(String.valueOf(providerId));
        filter.setStartDate(Timestamp.valueOf("2030-01-01 00:00:00"));
        filter.setTime("12:00");
        filter.setStationIds("ST1");

        LongResult count = (LongResult) new EPGDispatchService().execute(new GetScheduleCountAction(filter));
        assertEquals(2L, count.getValue());
    }
}
