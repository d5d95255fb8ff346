/*
 * Sends the screens' actions end to end through one EPGDispatchService over the shared context
 * from EpgTestContext, then reads the stored outcome back, either through further actions or
 * through the managers. Most tests first create their own provider with a name made unique by
 * System.nanoTime, so tests and repeated runs do not collide on the shared database. Tests that
 * need a format install an active plugin first. Settings are put in through
 * MapConfigurationService, and the mail test runs a GreenMail SMTP server on a free local port.
 */
package com.ericsson.cms.epgmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.client.model.UIOrderedTask;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UiPair;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideRow;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.task.TaskSorter;
import com.ericsson.cms.epgmgmt.config.MapConfigurationService;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.PublisherTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.job.GuideFileProvider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.BatchResult;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CreateProgramAction;
import com.ericsson.cms.epgmgmt.shared.CreateScheduleAction;
import com.ericsson.cms.epgmgmt.shared.CreateTaskAction;
import com.ericsson.cms.epgmgmt.shared.DeactivateReceiverTasksAndNotifyAction;
import com.ericsson.cms.epgmgmt.shared.DeleteScheduleByIdAction;
import com.ericsson.cms.epgmgmt.shared.ExecutionLogResult;
import com.ericsson.cms.epgmgmt.shared.FindActivityLogByFilterAction;
import com.ericsson.cms.epgmgmt.shared.FindActivityLogByFilterResult;
import com.ericsson.cms.epgmgmt.shared.FindExecutionLogAction;
import com.ericsson.cms.epgmgmt.shared.FindMonthlyProgramsByFilterAction;
import com.ericsson.cms.epgmgmt.shared.FindProgramsByFilterAction;
import com.ericsson.cms.epgmgmt.shared.GetAllJobStatusAction;
import com.ericsson.cms.epgmgmt.shared.GetConfigIntValueAction;
import com.ericsson.cms.epgmgmt.shared.GetConfigStringValueAction;
import com.ericsson.cms.epgmgmt.shared.GetEditablePgFieldsAction;
import com.ericsson.cms.epgmgmt.shared.GetSubscribersAndExportTasksAction;
import com.ericsson.cms.epgmgmt.shared.GetSubscribersAndExportTasksResult;
import com.ericsson.cms.epgmgmt.shared.IntResult;
import com.ericsson.cms.epgmgmt.shared.GetTasksAction;
import com.ericsson.cms.epgmgmt.shared.JobStatusListResult;
import com.ericsson.cms.epgmgmt.shared.LongResult;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;
import com.ericsson.cms.epgmgmt.shared.RemovePartnerByIdAction;
import com.ericsson.cms.epgmgmt.shared.StartTaskAction;
import com.ericsson.cms.epgmgmt.shared.StringResult;
import com.ericsson.cms.epgmgmt.shared.TasksResult;
import com.ericsson.cms.epgmgmt.shared.UpdateEditablePgFieldsAction;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sysavio.neptune.ui.portalpage.server.NeptuneRemoteServiceDispatcher;

/**
 * The screens' dispatch back end behind the licence check (the EPG module context as its loader
 * would load it, with the web tier it imports): the programme guide, its editable-field
 * setting, partner delete, task set-up, the task monitor, the activity
 * log and the configuration look-ups, each sent through the dispatch servlet to its
 * handler as the screen sends it; an older per-entity GWT-RPC service through the portal's RPC servlet.
 */
public class EPGScreenHandlersJobTest {

    /**
     * Shared by every test, so the rows and settings one test stores stay visible to the others;
     * the unique names keep them apart.
     */
    private static ApplicationContext ctx;

    /**
     * One service for all tests, built only after the context is loaded.
     */
    private static EPGDispatchService servlet;

    @BeforeClass
    public static void loadContext() throws Exception {
        // Must come first: the service and every helper below reach the managers and data source
        // through this context.
        ctx = EpgTestContext.get();
        servlet = new EPGDispatchService();
    }

    private static long provider(String name) throws Exception {
        Provider provider = new Provider();
        // The suffix keeps names unique, e.g. guide-screen-123456789, so a rerun on the same
        // database does not reuse a stored name.
        provider.setName(name + "-" + System.nanoTime());
        // Returns the new provider's id, which the tests use as partner id, source id and filter
        // id.
        return ctx.getBean(IPartnerManager.class).create(provider);
    }

    /** A stored provider with the station 7; returns the provider's id. */
    private static String providerWithStationSeven(String name) throws Exception {
        long providerId = provider(name);
        // The station is written straight into the STATION table with the id '7' that the schedule
        // and filters below refer to.
        new JdbcTemplate(ctx.getBean("dataSource", DataSource.class)).update(
                "INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION) VALUES (?, '7', 'Seven', 'SVN', 'none')",
                providerId);
        // Returned as text because the guide filter and the programme carry the provider id as a
        // String.
        return String.valueOf(providerId);
    }

    /** The guide grid's filter of the provider: four hours from 18:00 on 1 March 2030, by call sign. */
    private static UiProgramGuideFilter eveningGuideFilter(String providerId) {
        UiProgramGuideFilter filter = new UiProgramGuideFilter();
        filter.setProviderId(providerId);
        filter.setSortType(PGSortPropertyEnum.CALLSIGN);
        filter.setAscending(true);
        // Timestamp.valueOf reads the text in the JVM's default time zone; the schedule created
        // below is read the same way, so both stay in step wherever the tests run.
        filter.setStartDateInMilliSeconds(Timestamp.valueOf("2030-03-01 18:00:00").getTime());
        // A window from 18:00 to 22:00, which covers the schedule created at 20:00.
        filter.setDuration(4);
        return filter;
    }

    @Test
    public void programmeAndScheduleAreCreatedShownInTheGridAndDeleted() throws Exception {
        String providerId = providerWithStationSeven("guide-screen");
        UiProgram program = new UiProgram();
        program.setProviderId(providerId);
        program.setProgramId("PG7");
        program.setTitle("Quiz Night");
        // The first create answers true; the second, with the same programme id PG7 for the same
        // provider, answers false rather than throwing.
        assertTrue(((BooleanResult) servlet.execute(new CreateProgramAction(program))).isTrue());
        assertFalse("a taken programme id", ((BooleanResult) servlet.execute(new CreateProgramAction(program))).isTrue());
        UiSchedule schedule = new UiSchedule();
        schedule.setProviderId(providerId);
        schedule.setStationId("7");
        schedule.setUiProgram(program);
        // Starts at 20:00, inside the grid filter's window, so the grid below must show it.
        schedule.setStartTime(Timestamp.valueOf("2030-03-01 20:00:00").getTime());
        schedule.setDuration(3600L);
        schedule.setScheduleLanguage("en");
        assertTrue(((BooleanResult) servlet.execute(new CreateScheduleAction(schedule))).isTrue());

        UiProgramGuideFilter filter = eveningGuideFilter(providerId);
        // Asks for the first page of at most five rows; the provider has only station 7, so row 0
        // is that station.
        ProgramGuideSearchResult grid = (ProgramGuideSearchResult) servlet
                .execute(new FindProgramsByFilterAction().setStart(0).setLength(5).setProgramGuideFilter(filter));
        UiProgramGuideRow row = grid.getProgramGuides().getGuide().get(0);
        // Exactly the one schedule created above, carrying its programme's title.
        assertEquals(1, row.getSchedule().size());
        UiSchedule shown = row.getSchedule().get(0);
        assertEquals("Quiz Night", shown.getProgramTitle());

        // Deletes by the schedule id the grid reported, not a value the test set, so the id must
        // survive the trip through the grid.
        servlet.execute(new DeleteScheduleByIdAction(providerId, shown.getScheduleId()));
        // Looks the schedule up by provider, station and start time; null shows the delete reached
        // the store.
        assertNull(ctx.getBean(IEPGScheduleManager.class).getSchedule(providerId, "7", schedule.getStartTimeWithDateType()));
    }

    @Test
    public void stationIdsTypedWithSpacesShowEachStationOnce() throws Exception {
        UiProgramGuideFilter filter = eveningGuideFilter(providerWithStationSeven("spaced-ids"));
        // The ids are typed with a space after the comma, as a user might enter them; station 7
        // must still be matched.
        filter.setStationIds("8, 7");
        ProgramGuideSearchResult grid = (ProgramGuideSearchResult) servlet
                .execute(new FindProgramsByFilterAction().setStart(0).setLength(5).setProgramGuideFilter(filter));
        // station 7 and a placeholder row for the unknown 8
        assertEquals(2, grid.getTotalCount());
    }

    @Test
    public void monthlyGuideWithNoStationChosenIsEmpty() throws Exception {
        UiProgramGuideFilter filter = new UiProgramGuideFilter();
        filter.setProviderId(String.valueOf(provider("monthly-screen")));
        // An empty string stands for no station chosen; the month view must then answer an empty
        // guide rather than fail.
        filter.setCurrentStationId("");
        filter.setStartDateInMilliSeconds(Timestamp.valueOf("2030-03-01 00:00:00").getTime());
        ProgramGuideSearchResult month = (ProgramGuideSearchResult) servlet
                .execute(new FindMonthlyProgramsByFilterAction(1, 7, filter));
        assertTrue(month.getProgramGuides().getGuide().isEmpty());
    }

    @Test
    public void editableFieldsOfAProvidersGuideAreSaved() throws Exception {
        long providerId = provider("editable-fields");
        // One call saves both lists, the PROGRAM fields and the SCHEDULE fields, each as pairs of
        // field name and flag.
        servlet.execute(new UpdateEditablePgFieldsAction(providerId, "PROGRAM",
                Arrays.asList(new UiPair<String, Boolean>("TITLE", true), new UiPair<String, Boolean>("DESCRIPTION1", false)),
                "SCHEDULE", Collections.singletonList(new UiPair<String, Boolean>("DURATION", true))));
        // Only the PROGRAM list is read back; the map holds the saved Booleans, so a false flag is
        // stored, not dropped.
        Map<String, Object> program = ((MapResult) servlet.execute(new GetEditablePgFieldsAction(providerId, "PROGRAM"))).getMap();
        assertEquals(Boolean.TRUE, program.get("TITLE"));
        assertEquals(Boolean.FALSE, program.get("DESCRIPTION1"));
    }

    /** An on-demand ingest task of the provider's format, reading from a local folder. */
    private static UITask ingestTask(long providerId, String format) throws Exception {
        // Starts from the screen's empty model, so its trigger and endpoint already exist and are
        // filled in place below.
        UITask task = UITask.createEmptyModel();
        task.setType(JobType.INGEST);
        task.setPartnerId(providerId);
        task.setName("ingest " + providerId);
        task.setFormatName(format);
        task.getUiTaskTrigger().setTriggerType(TriggerType.ONDEMAND);
        UIEndPoint location = task.getEndpoint();
        location.setEndpointType("FILE");
        // A new temporary folder on each call; nothing ever writes guide.xml into it.
        location.setFolder(Files.createTempDirectory("ingest").toString());
        location.setFileName("guide.xml");
        return task;
    }

    @Test
    public void ingestTaskIsSetUpAndListedWithItsSettings() throws Exception {
        // The task names a format, so a plugin of that format is installed and activated from a
        // test jar before the task is created.
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "provider/task-screen.jar",
                IEPGManagerProvider.class, GuideFileProvider.class);
        long providerId = provider("task-screen");
        UITask task = ingestTask(providerId, format.getFormatName());
        // The create answers the new task's id as a LongResult.
        long id = ((LongResult) servlet.execute(new CreateTaskAction(task))).getValue();

        // The provider is new, so its task list holds only this task and index 0 is it.
        UITask listed = ((TasksResult) servlet.execute(new GetTasksAction(providerId))).getTasks().get(0);
        assertEquals(id, listed.getId());
        assertEquals(task.getName(), listed.getName());
        assertEquals(TriggerType.ONDEMAND, listed.getUiTaskTrigger().getTriggerType());
        assertEquals(task.getEndpoint().getFolder(), listed.getEndpoint().getFolder());
    }

    @Test
    public void tasksTriggeringEachOtherAreBothInTheSortedTaskList() {
        // the task list sorts the listed tasks by follow-up (AbstractTaskDataProvider)
        UITask first = UITask.createEmptyModel();
        // Each task names the other as its trigger, forming a cycle; the sorter must still return
        // both, here in the order given.
        first.setUuid("task-a");
        first.getUiTaskTrigger().setTriggeredByTask("task-b");
        UITask second = UITask.createEmptyModel();
        second.setUuid("task-b");
        second.getUiTaskTrigger().setTriggeredByTask("task-a");

        List<UIOrderedTask> sorted = TaskSorter.sortByFollowUpOrder(Arrays.asList(first, second));
        assertEquals(2, sorted.size());
        assertEquals("task-a", sorted.get(0).getUuid());
        assertEquals("task-b", sorted.get(1).getUuid());
    }

    @Test
    public void failedCallOfAScreenHandlerWithATipAsksForItsPopup() {
        // the task list's enable check (AbstractTaskDataProvider) resets its box, then leaves the alert to the default
        boolean popup = new UIHandler<BooleanResult>("Fail to get partner by uuid") {
            @Override
            public void onSuccess(BooleanResult result) {
            }

            @Override
            public boolean handleFailure(Throwable caught) {
                return super.handleFailure(caught);
            }
        }.handleFailure(new RuntimeException("timeout"));
        assertTrue("the dispatcher alerts the tip only when asked", popup);
    }

    @Test
    public void startedTaskShowsItsJobInTheExecutionLog() throws Exception {
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "provider/monitor-screen.jar",
                IEPGManagerProvider.class, GuideFileProvider.class);
        long providerId = provider("monitor-screen");
        // The same set-up as the task test, with its own plugin jar and provider.
        long id = ((LongResult) servlet.execute(new CreateTaskAction(ingestTask(providerId, format.getFormatName())))).getValue();
        // The start returns before the job ends, which is why the log is polled below.
        servlet.execute(new StartTaskAction(id, null));

        ExecutionLogFilter filter = new ExecutionLogFilter();
        filter.setPartnerId(providerId);
        filter.setTaskId(id);
        filter.setPageNumber(1);
        filter.setPageSize(10);
        // the folder holds no guide file: the job fails, with its error text (bundle job_error) in the log
        UIExecutionLog job = null;
        // Polls every 500 ms, up to 60 times (about 30 seconds), until the first row reads Failed;
        // if it never does, the assertions below fail.
        for (int i = 0; i < 60 && (job == null || !"Failed".equals(job.getStatus())); i++) {
            Thread.sleep(500);
            ExecutionLogResult log = (ExecutionLogResult) servlet.execute(new FindExecutionLogAction(filter));
            // Takes the first row only; with one task and one job, that row is this job.
            job = log.getTotalCount() == 0 ? null : log.getLogs().iterator().next();
        }
        assertEquals(id, job.getTaskId());
        assertEquals("Failed", job.getStatus());
        // the monitor's table: a row per enabled task with its job's status
        boolean monitored = false;
        for (UIJobStatus status : ((JobStatusListResult) servlet.execute(new GetAllJobStatusAction())).getStatusList()) {
            // Scans the whole monitor table; |= only ever turns the flag on, so one matching row
            // for this task with FAILDED is enough.
            monitored |= status.getTaskId() == id && status.getJobStatus() == JobStatus.FAILDED;
        }
        assertTrue(monitored);
    }

    @Test
    public void jobOfMoreThanADayShowsAllItsHoursInTheExecutionLog() throws Exception {
        long providerId = provider("long-job");
        // The job is stored straight through the job manager with no task run, so its start and
        // end can be fixed.
        JobEntity job = new JobEntity();
        job.setId("long-job-" + System.nanoTime());
        job.setPartnerId(providerId);
        // The provider's id also serves as the task id; the filter below uses the same pair to
        // find this job.
        job.setTaskId(providerId);
        job.setTaskName("long ingest");
        job.setType(TaskTypeEnum.INGEST);
        job.setStatus(JobStatusEnum.FAILDED);
        job.setStartDate(Timestamp.valueOf("2030-03-01 08:00:00"));
        // From 08:00 on 1 March to 09:00 on 2 March is 24 + 1 = 25 hours; the expected text,
        // trailing space included, must match exactly.
        job.setEndDate(Timestamp.valueOf("2030-03-02 09:00:00"));
        ctx.getBean(IJobManager.class).createJob(job);

        ExecutionLogFilter filter = new ExecutionLogFilter();
        filter.setPartnerId(providerId);
        filter.setTaskId(providerId);
        filter.setPageNumber(1);
        filter.setPageSize(10);
        ExecutionLogResult log = (ExecutionLogResult) servlet.execute(new FindExecutionLogAction(filter));
        assertEquals("25 hours ", log.getLogs().iterator().next().getExecutionTime());
    }

    @Test
    public void activityOfAProviderIsFoundByTheLogSearch() throws Exception {
        long providerId = provider("activity-screen");
        // An ERROR entry of the PLUGIN component for the provider, with source type EPG_PROVIDER.
        ctx.getBean(IAlarmActivityLogManager.class).log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN,
                "Guide file missing", providerId, "EPG_PROVIDER");
        UIActivityLog filter = new UIActivityLog();
        // ALL is given for severity, component and source type, so the entry is matched by its
        // source id and the date range.
        filter.setSeverity("ALL");
        filter.setComponent("ALL");
        filter.setSourceType("ALL");
        filter.setSourceId(providerId);
        // The entry was just logged, so start and end are both today in yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        filter.setStartDate(today);
        filter.setEndDate(today);
        ActivityLogResult found = ((FindActivityLogByFilterResult) servlet.execute(
                new FindActivityLogByFilterAction().setPageNumber(1).setLength(10).setActivityLog(filter))).getResult();
        assertEquals(1, found.getTotalCount());
        UIActivityLog row = found.getActivityLog().iterator().next();
        assertEquals("Guide file missing", row.getDescription());
        // The row's partner name is the provider's stored name, so it starts with the name given
        // before its nanoTime suffix.
        assertTrue(row.getPartnerName().startsWith("activity-screen"));
    }

    /** The settings source of the module (the portal's settings service in the program). */
    private static void settings(String... keysAndValues) {
        Map<String, String> settings = new HashMap<>();
        // Arguments alternate key and value; e.g. ("a", "1", "b", "2") gives {a=1, b=2}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each call hands a new map to the settings service, which the module then reads its
        // settings from.
        ctx.getBean(MapConfigurationService.class).setSettings(settings);
    }

    @Test
    public void deletedProvidersReceiverTaskIsDeactivatedAndItsPublisherMailed() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so
        // GreenMail can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            // Points the module's mail settings at the local SMTP server before any mail is sent.
            settings("mail_smtp_host", "localhost", "mail_smtp_port", String.valueOf(port), "mail_from", "epg@localhost");
            IPartnerManager partners = ctx.getBean(IPartnerManager.class);
            long providerId = provider("deleted-provider");
            Publisher publisher = new Publisher();
            publisher.setName("receiving-publisher-" + System.nanoTime());
            // The publisher's address is where the notice is expected to arrive.
            publisher.setEmail("ops@localhost");
            publisher.setAlert(true);
            long publisherId = partners.create(publisher);
            // the publisher's export task publishing the provider's data (its publish filter)
            Task export = new PublisherTask();
            export.setName("export " + publisherId);
            export.setPartner(partners.getPartner(publisherId));
            export.setFormatName("XMLTV");
            export.setEnabled(true);
            export.setTriggerType(TaskTriggerTypeEnum.MANUAL);
            Endpoint endpoint = new Endpoint();
            endpoint.setEndpointType(EndpointSchemaEnum.file);
            endpoint.setFolder(Files.createTempDirectory("export").toString());
            export.setEndpoint(endpoint);
            TaskSetting filter = new TaskSetting();
            filter.setTask(export);
            filter.setKey("PublishFilters");
            // The publish filter is JSON listing the provider's uuid under Provider-Include, which
            // ties this export task to the provider as a receiver.
            filter.setSetting("{\"Provider-Include\":[\"" + partners.getPartner(providerId).getUuid() + "\"]}");
            export.setTaskSettings(Collections.singleton(filter));
            ITaskManager tasks = ctx.getBean(ITaskManager.class);
            tasks.createTask(export);

            // the delete confirmation lists the receiver task; the delete deactivates it
            List<UITask> receivers = ((GetSubscribersAndExportTasksResult) servlet.execute(new GetSubscribersAndExportTasksAction(
                    providerId, partners.getPartner(providerId).getUuid()))).getData().getExportTask();
            assertEquals(export.getId().longValue(), receivers.get(0).getId());
            // The delete removes the provider and disables the receiver task; the mail comes from
            // the separate action below.
            servlet.execute(new RemovePartnerByIdAction(providerId));
            assertNull(partners.getPartner(providerId));
            assertFalse(tasks.getTask(export.getId()).isEnabled());
            // the receivers' partners are mailed by the screen's deactivate-and-notify action (sent by the
            // provider screen with the listed receiver tasks)
            servlet.execute(new DeactivateReceiverTasksAndNotifyAction(receivers, "Provider removed", "export stopped"));
            // Waits up to 10 seconds for one message; its recipient is the publisher's address and
            // its subject the action's first text.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            assertEquals("ops@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertEquals("Provider removed", smtp.getReceivedMessages()[0].getSubject());
        } finally {
            // Stopped even when an assertion fails, which frees the port.
            smtp.stop();
        }
    }

    @Test
    public void configurationLookUpsAnswerTheSettings() throws Exception {
        // scheduleTimeDaysNumberSetting is stored as the text "14" and must come back as the int
        // 14.
        settings("global_date_format", "yyyy-MM-dd", "global_time_format", "HH:mm", "scheduleTimeDaysNumberSetting", "14");
        // the batch the application sends at its start, and an integer setting
        List<BatchResult> results = servlet.execute(Arrays.<Action<?>>asList(
                new GetConfigStringValueAction("global_date_format"), new GetConfigStringValueAction("global_time_format")));
        // Batch results come back in the order sent, so index 0 is the date format and index 1 the
        // time format.
        assertEquals("yyyy-MM-dd", ((StringResult) results.get(0).getResult()).getValue());
        assertEquals("HH:mm", ((StringResult) results.get(1).getResult()).getValue());
        assertEquals(14, ((IntResult) servlet.execute(new GetConfigIntValueAction("scheduleTimeDaysNumberSetting"))).getValue());
    }

    @Test
    public void olderConfigurationServiceAnswersThroughThePortalsRpcServlet() throws Exception {
        settings("global_time_format", "HH:mm");
        // The portal's GWT-RPC servlet is built and initialised by hand with a mock config, with
        // no servlet container.
        NeptuneRemoteServiceDispatcher portal = new NeptuneRemoteServiceDispatcher();
        portal.init(new MockServletConfig("neptuneRemoteServices"));
        MockHttpServletRequest call = new MockHttpServletRequest("POST", "/portal/portalpage/service/epgmgmt/IEPGConfigurationService");
        call.setContentType("text/x-gwt-rpc; charset=utf-8");
        // The body is a GWT-RPC call of getConfigStringValue on IEPGConfigurationService with one
        // String argument, global_time_format.
        call.setContent(("7|0|6|http://localhost/portal/portalpage/|0123456789ABCDEF|"
                + "com.ericsson.cms.epgmgmt.client.rpc.IEPGConfigurationService|getConfigStringValue|java.lang.String/2004016611|"
                + "global_time_format|1|2|3|4|1|5|6|").getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        portal.service(call, response);
        // A GWT-RPC reply on success starts with //OK, and the value must appear in it as a quoted
        // string; the body is the assertion message so a failure shows it.
        assertTrue(response.getContentAsString(), response.getContentAsString().startsWith("//OK")
                && response.getContentAsString().contains("\"HH:mm\""));
    }
}
