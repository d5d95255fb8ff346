package com.ericsson.cms.epgmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UiPair;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideRow;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.job.GuideFileProvider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CreateProgramAction;
import com.ericsson.cms.epgmgmt.shared.CreateScheduleAction;
import com.ericsson.cms.epgmgmt.shared.CreateTaskAction;
import com.ericsson.cms.epgmgmt.shared.DeleteScheduleByIdAction;
import com.ericsson.cms.epgmgmt.shared.ExecutionLogResult;
import com.ericsson.cms.epgmgmt.shared.FindActivityLogByFilterAction;
import com.ericsson.cms.epgmgmt.shared.FindActivityLogByFilterResult;
import com.ericsson.cms.epgmgmt.shared.FindExecutionLogAction;
import com.ericsson.cms.epgmgmt.shared.FindProgramsByFilterAction;
import com.ericsson.cms.epgmgmt.shared.GetAllJobStatusAction;
import com.ericsson.cms.epgmgmt.shared.GetEditablePgFieldsAction;
import com.ericsson.cms.epgmgmt.shared.GetTasksAction;
import com.ericsson.cms.epgmgmt.shared.JobStatusListResult;
import com.ericsson.cms.epgmgmt.shared.LongResult;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;
import com.ericsson.cms.epgmgmt.shared.StartTaskAction;
import com.ericsson.cms.epgmgmt.shared.TasksResult;
import com.ericsson.cms.epgmgmt.shared.UpdateEditablePgFieldsAction;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;

/**
 * The screens' dispatch back end behind the licence check (the EPG module context as its loader
 * would load it, with the web tier it imports): the programme guide (job 4), its editable-field
 * setting (job 5), task set-up (job 7), the task monitor (job 8) and the activity log (job 12), each
 * sent through the dispatch servlet to its handler as the screen sends it.
 */
public class EPGScreenHandlersJobTest {

    private static ApplicationContext ctx;

    private static EPGDispatchService servlet;

    @BeforeClass
    public static void loadContext() throws Exception {
        ctx = EpgTestContext.get();
        servlet = new EPGDispatchService();
    }

    private static long provider(String name) throws Exception {
        Provider provider = new Provider();
        provider.setName(name + "-" + System.nanoTime());
        return ctx.getBean(IPartnerManager.class).create(provider);
    }

    @Test
    public void programmeAndScheduleAreCreatedShownInTheGridAndDeleted() throws Exception {
        String providerId = String.valueOf(provider("guide-screen"));
        new JdbcTemplate(ctx.getBean("dataSource", DataSource.class)).update(
                "INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION) VALUES (?, '7', 'Seven', 'SVN', 'none')",
                Long.parseLong(providerId));
        UiProgram program = new UiProgram();
        program.setProviderId(providerId);
        program.setProgramId("PG7");
        program.setTitle("Quiz Night");
        assertTrue(((BooleanResult) servlet.execute(new CreateProgramAction(program))).isTrue());
        assertFalse("a taken programme id", ((BooleanResult) servlet.execute(new CreateProgramAction(program))).isTrue());
        UiSchedule schedule = new UiSchedule();
        schedule.setProviderId(providerId);
        schedule.setStationId("7");
        schedule.setUiProgram(program);
        schedule.setStartTime(Timestamp.valueOf("2030-03-01 20:00:00").getTime());
        schedule.setDuration(3600L);
        schedule.setScheduleLanguage("en");
        assertTrue(((BooleanResult) servlet.execute(new CreateScheduleAction(schedule))).isTrue());

        UiProgramGuideFilter filter = new UiProgramGuideFilter();
        filter.setProviderId(providerId);
        filter.setSortType(PGSortPropertyEnum.CALLSIGN);
        filter.setAscending(true);
        filter.setStartDateInMilliSeconds(Timestamp.valueOf("2030-03-01 18:00:00").getTime());
        filter.setDuration(4);
        ProgramGuideSearchResult grid = (ProgramGuideSearchResult) servlet
                .execute(new FindProgramsByFilterAction().setStart(0).setLength(5).setProgramGuideFilter(filter));
        UiProgramGuideRow row = grid.getProgramGuides().getGuide().get(0);
        assertEquals(1, row.getSchedule().size());
        UiSchedule shown = row.getSchedule().get(0);
        assertEquals("Quiz Night", shown.getProgramTitle());

        servlet.execute(new DeleteScheduleByIdAction(providerId, shown.getScheduleId()));
        assertNull(ctx.getBean(IEPGScheduleManager.class).getSchedule(providerId, "7", schedule.getStartTimeWithDateType()));
    }

    @Test
    public void editableFieldsOfAProvidersGuideAreSaved() throws Exception {
        long providerId = provider("editable-fields");
        servlet.execute(new UpdateEditablePgFieldsAction(providerId, "PROGRAM",
                Arrays.asList(new UiPair<String, Boolean>("TITLE", true), new UiPair<String, Boolean>("DESCRIPTION1", false)),
                "SCHEDULE", Collections.singletonList(new UiPair<String, Boolean>("DURATION", true))));
        Map<String, Object> program = ((MapResult) servlet.execute(new GetEditablePgFieldsAction(providerId, "PROGRAM"))).getMap();
        assertEquals(Boolean.TRUE, program.get("TITLE"));
        assertEquals(Boolean.FALSE, program.get("DESCRIPTION1"));
    }

    /** An on-demand ingest task of the provider's format, reading from a local folder. */
    private static UITask ingestTask(long providerId, String format) throws Exception {
        UITask task = UITask.createEmptyModel();
        task.setType(JobType.INGEST);
        task.setPartnerId(providerId);
        task.setName("ingest " + providerId);
        task.setFormatName(format);
        task.getUiTaskTrigger().setTriggerType(TriggerType.ONDEMAND);
        UIEndPoint location = task.getEndpoint();
        location.setEndpointType("FILE");
        location.setFolder(Files.createTempDirectory("ingest").toString());
        location.setFileName("guide.xml");
        return task;
    }

    @Test
    public void ingestTaskIsSetUpAndListedWithItsSettings() throws Exception {
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "provider/task-screen.jar",
                IEPGManagerProvider.class, GuideFileProvider.class);
        long providerId = provider("task-screen");
        UITask task = ingestTask(providerId, format.getFormatName());
        long id = ((LongResult) servlet.execute(new CreateTaskAction(task))).getValue();

        UITask listed = ((TasksResult) servlet.execute(new GetTasksAction(providerId))).getTasks().get(0);
        assertEquals(id, listed.getId());
        assertEquals(task.getName(), listed.getName());
        assertEquals(TriggerType.ONDEMAND, listed.getUiTaskTrigger().getTriggerType());
        assertEquals(task.getEndpoint().getFolder(), listed.getEndpoint().getFolder());
    }

    @Test
    public void startedTaskShowsItsJobInTheExecutionLog() throws Exception {
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "provider/monitor-screen.jar",
                IEPGManagerProvider.class, GuideFileProvider.class);
        long providerId = provider("monitor-screen");
        long id = ((LongResult) servlet.execute(new CreateTaskAction(ingestTask(providerId, format.getFormatName())))).getValue();
        servlet.execute(new StartTaskAction(id, null));

        ExecutionLogFilter filter = new ExecutionLogFilter();
        filter.setPartnerId(providerId);
        filter.setTaskId(id);
        filter.setPageNumber(1);
        filter.setPageSize(10);
        // the folder holds no guide file: the job fails, with its error text (bundle job_error) in the log
        UIExecutionLog job = null;
        for (int i = 0; i < 60 && (job == null || !"Failed".equals(job.getStatus())); i++) {
            Thread.sleep(500);
            ExecutionLogResult log = (ExecutionLogResult) servlet.execute(new FindExecutionLogAction(filter));
            job = log.getTotalCount() == 0 ? null : log.getLogs().iterator().next();
        }
        assertEquals(id, job.getTaskId());
        assertEquals("Failed", job.getStatus());
        // the monitor's table: a row per enabled task with its job's status
        boolean monitored = false;
        for (UIJobStatus status : ((JobStatusListResult) servlet.execute(new GetAllJobStatusAction())).getStatusList()) {
            monitored |= status.getTaskId() == id && status.getJobStatus() == JobStatus.FAILDED;
        }
        assertTrue(monitored);
    }

    @Test
    public void activityOfAProviderIsFoundByTheLogSearch() throws Exception {
        long providerId = provider("activity-screen");
        ctx.getBean(IAlarmActivityLogManager.class).log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN,
                "Guide file missing", providerId, "EPG_PROVIDER");
        UIActivityLog filter = new UIActivityLog();
        filter.setSeverity("ALL");
        filter.setComponent("ALL");
        filter.setSourceType("ALL");
        filter.setSourceId(providerId);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        filter.setStartDate(today);
        filter.setEndDate(today);
        ActivityLogResult found = ((FindActivityLogByFilterResult) servlet.execute(
                new FindActivityLogByFilterAction().setPageNumber(1).setLength(10).setActivityLog(filter))).getResult();
        assertEquals(1, found.getTotalCount());
        UIActivityLog row = found.getActivityLog().iterator().next();
        assertEquals("Guide file missing", row.getDescription());
        assertTrue(row.getPartnerName().startsWith("activity-screen"));
    }
}
