/*
 * Each test creates a fresh provider and writes its station, programme and schedule rows straight
 * into the database through JDBC on the module's dataSource. It then builds a programme-guide
 * filter and sends QuickExportAction through the dispatch servlet to a temporary folder, using a
 * newly installed publisher plug-in. The first test also counts the selected schedules with
 * GetScheduleCountAction and checks that the exported file holds the filtered rows and lacks the
 * earlier one. The second test seeds two stations with equal schedule times and checks that an
 * extra entry in the dialog's map does not widen the export beyond the filter's station. Each test
 * deletes its folder only when all of its assertions pass.
 */
package com.ericsson.cms.epgmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.job.GuideFilePublisher;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.shared.GetScheduleCountAction;
import com.ericsson.cms.epgmgmt.shared.ListResult;
import com.ericsson.cms.epgmgmt.shared.LongResult;
import com.ericsson.cms.epgmgmt.shared.QuickExportAction;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;

/**
 * Quick export by programme-guide filter, through the dispatch servlet to its handlers and
 * the module's quick exporter: the dialog's count of the schedules its filter selects, and the
 * export of the selection to a "file" location (bean file-deliverer), whose ETV file holds the
 * filter's stations, schedules and programmes.
 */
public class QuickExportDispatchJobTest {

    @Test
    public void schedulesOfTheDialogsFilterAreCountedAndExportedToAFile() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        Provider provider = new Provider();
        provider.setName("quick-export-dialog-" + System.nanoTime());
        long providerId = ctx.getBean(IPartnerManager.class).create(provider);
        // Writing through a JdbcTemplate on the context's dataSource bean puts the rows in place
        // without any ingest or manager call.
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION) VALUES (?, 'ST1', 'Station One', 'ONE', 'none')",
                providerId);
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'PR1', 'Evening News')", providerId);
        // One schedule per day at 18:00; SC0 falls on the day before the filter's start date.
        String[][] schedules = { { "SC0", "2029-12-31 18:00:00" }, { "SC1", "2030-01-01 18:00:00" }, { "SC2", "2030-01-02 18:00:00" } };
        for (String[] schedule : schedules) {
            master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC)"
                    + " VALUES (?, ?, 'ST1', 'PR1', ?, 1800, 'en', 'N')", providerId, schedule[0], Timestamp.valueOf(schedule[1]));
        }

        UiProgramGuideFilter filter = new UiProgramGuideFilter();
        filter.setProviderId(String.valueOf(providerId));
        // The filter starts on 2030-01-01 at the time 12:00 and keeps only station ST1.
        filter.setStartDate(Timestamp.valueOf("2030-01-01 00:00:00"));
        filter.setTime("12:00");
        filter.setStationIds("ST1");

        EPGDispatchService servlet = new EPGDispatchService();
        LongResult count = (LongResult) servlet.execute(new GetScheduleCountAction(filter));
        // Two schedules are counted: SC1 on 2030-01-01 18:00 and SC2 on 2030-01-02 18:00. SC0, on
        // 2029-12-31, comes before the start.
        assertEquals(2L, count.getValue());

        // the search panel's time of the search, which only an export of the updated schedules uses
        filter.setUpdateDate(new Date());
        // the dialog's export: its empty task model, a file location, the schedule window and stations
        File folder = Files.createTempDirectory("quickExport").toFile();
        // Installs the publisher jar as an active plug-in, with GuideFilePublisher registered
        // under IEPGManagerPublisher; the task names its format.
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "publisher/quick-export-publisher.jar",
                IEPGManagerPublisher.class, GuideFilePublisher.class);
        // The empty model already carries an endpoint object, which is filled in place below.
        UITask task = UITask.createEmptyModel();
        task.setFormatName(format.getFormatName());
        UIEndPoint location = task.getEndpoint();
        location.setEndpointType("FILE");
        // The test later lists the folder instead of opening this name, so its checks do not
        // depend on the name the exporter writes.
        location.setFolderAndFileName(folder.getAbsolutePath() + "/guide.xml");
        Map<String, Object> window = new HashMap<String, Object>();
        window.put("onlyExportUpdatedData", Boolean.FALSE);
        // Window bounds are epoch milliseconds from getTime(). They span 2030-01-01 12:00 to
        // 2030-01-03 00:00, which encloses SC1 and SC2 but not SC0.
        window.put("scheduleFrom", Timestamp.valueOf("2030-01-01 12:00:00").getTime());
        window.put("scheduleTo", Timestamp.valueOf("2030-01-03 00:00:00").getTime());
        window.put("station", "ST1");
        ListResult<?> errors = (ListResult<?>) servlet.execute(new QuickExportAction(task, filter, window));
        // A null result means no export errors; otherwise the assertion message shows the error
        // list.
        assertNull(errors == null ? null : errors.getList().toString(), errors);

        File[] exported = folder.listFiles();
        // Exactly one file must be written for the export.
        assertEquals(1, exported.length);
        String guide = FileUtils.readFileToString(exported[0], StandardCharsets.UTF_8);
        // Each section tag is expected with its first row on the next line, so these needles
        // assume the exporter's line layout.
        for (String expected : new String[] { "<STATION>\n<row>", "Station One", "<SCHEDULE>\n<row>", "2030-01-01T18:00:00",
                "2030-01-02T18:00:00", "<PROGRAM>\n<row>", "Evening News" }) {
            assertTrue(expected + " in " + guide, guide.contains(expected));
        }
        // The date 2029-12-31 belongs to SC0 alone, so its absence shows that the window and
        // filter excluded it.
        assertFalse(guide.contains("2029-12-31"));
        // Only reached when every assertion passed; a failed test leaves the folder behind.
        FileUtils.deleteQuietly(folder);
    }

    /** An entry of the dialog's map under a name the query's values use leaves those values as the filter set them. */
    @Test
    public void theDialogsEntriesLeaveTheFiltersQueryValues() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        Provider provider = new Provider();
        provider.setName("quick-export-entries-" + System.nanoTime());
        long providerId = ctx.getBean(IPartnerManager.class).create(provider);
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'PR1', 'Evening News')", providerId);
        // Two stations, each with one schedule at the same start time, so only the station filter
        // can tell them apart.
        String[][] stations = { { "ST1", "Station One" }, { "ST2", "Station Two" } };
        for (String[] station : stations) {
            master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION) VALUES (?, ?, ?, 'ONE', 'none')",
                    providerId, station[0], station[1]);
            // Schedule ids follow the station, for example SC-ST1 and SC-ST2.
            master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC)"
                    + " VALUES (?, ?, ?, 'PR1', ?, 1800, 'en', 'N')", providerId, "SC-" + station[0], station[0],
                    Timestamp.valueOf("2030-01-01 18:00:00"));
        }

        UiProgramGuideFilter filter = new UiProgramGuideFilter();
        filter.setProviderId(String.valueOf(providerId));
        filter.setStartDate(Timestamp.valueOf("2030-01-01 00:00:00"));
        filter.setTime("12:00");
        // The filter selects only ST1, as does the window's station entry below.
        filter.setStationIds("ST1");
        File folder = Files.createTempDirectory("quickExport").toFile();
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "publisher/quick-export-publisher.jar",
                IEPGManagerPublisher.class, GuideFilePublisher.class);
        UITask task = UITask.createEmptyModel();
        task.setFormatName(format.getFormatName());
        UIEndPoint location = task.getEndpoint();
        location.setEndpointType("FILE");
        location.setFolderAndFileName(folder.getAbsolutePath() + "/guide.xml");
        Map<String, Object> window = new HashMap<String, Object>();
        window.put("onlyExportUpdatedData", Boolean.FALSE);
        window.put("scheduleFrom", Timestamp.valueOf("2030-01-01 12:00:00").getTime());
        window.put("scheduleTo", Timestamp.valueOf("2030-01-03 00:00:00").getTime());
        window.put("station", "ST1");
        // The extra entry in the dialog's map; with it present, the export must still keep only
        // ST1.
        window.put("filterByChannels", Boolean.FALSE);
        ListResult<?> errors = (ListResult<?>) new EPGDispatchService().execute(new QuickExportAction(task, filter, window));
        assertNull(errors == null ? null : errors.getList().toString(), errors);

        // The folder is new for this test, so its only file is the export.
        String guide = FileUtils.readFileToString(folder.listFiles()[0], StandardCharsets.UTF_8);
        assertTrue(guide, guide.contains("Station One"));
        // Station Two's absence shows that the filter's station list still applied.
        assertFalse(guide, guide.contains("Station Two"));
        FileUtils.deleteQuietly(folder);
    }
}
