/*
 * Exercises the data managers against the shared module context and its master database: partners,
 * tasks, stations, activity log entries, task execution records and jobs are written through the
 * manager beans and read back through the same managers or with plain JDBC on the dataSource bean.
 * Names and ids carry a System.nanoTime suffix so each run makes its own rows even where earlier
 * runs left theirs. The helpers at the bottom store a provider and build an unsaved manual task,
 * and most tests start from them.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.StationPK;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskExeInfo;
import com.ericsson.cms.epgmgmt.entity.TaskExeInfoPK;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IStationManager;
import com.ericsson.cms.epgmgmt.service.ITaskExeInfoManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The data managers the UI calls, from the module context on the master database: a
 * provider, its ingest task, a station and an activity log entry are stored and found again.
 */
public class DataManagersJobTest {

    @Test
    public void providerTaskStationAndActivityLogAreStoredAndFound() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        // The nanoTime suffix keeps the name unique on a database that earlier runs may have
        // filled.
        provider.setName("guide-provider-" + System.nanoTime());
        long providerId = partners.create(provider);
        Partner found = partners.getPartner(providerId);
        assertEquals(provider.getName(), found.getName());
        // A created partner's uuid is its generated id as text.
        assertEquals(String.valueOf(providerId), found.getUuid());

        ITaskManager tasks = ctx.getBean(ITaskManager.class);
        Task task = new ProviderTask();
        task.setName("daily guide " + providerId);
        task.setPartner(found);
        task.setFormatName("XMLTV");
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        tasks.createTask(task);
        List<Task> partnerTasks = tasks.getTasksForPartner(providerId);
        // The provider is new, so its only task is the one just created.
        assertEquals(1, partnerTasks.size());
        assertEquals(task.getName(), partnerTasks.get(0).getName());

        IStationManager stations = ctx.getBean(IStationManager.class);
        Station station = new Station();
        // A station's key pairs the provider id with the station id, so ST1 is only unique within
        // this provider.
        station.setStationId(new StationPK(providerId, "ST1"));
        station.setCallSign("ONE");
        station.setAffiliation("Public");
        stations.create(station);
        // The lookup takes the provider id as a string, not a long.
        assertEquals("ONE", stations.getStationsByProviderId(String.valueOf(providerId)).get(0).getCallSign());

        IAlarmActivityLogManager activity = ctx.getBean(IAlarmActivityLogManager.class);
        // Arguments are severity, component, description, source id and source type; the filter
        // below repeats the first two and the source fields.
        activity.log(PluginLogSeverity.WARNING, PluginLogComponent.INGEST, "no file on the server", providerId, "Provider");
        List<EpgAlarmActivityLog> logs = activity.getAlaramActivityLogByFilter(PluginLogSeverity.WARNING.name(),
                PluginLogComponent.INGEST.name(), "Provider", providerId, null, null);
        assertEquals(1, logs.size());
        assertEquals("no file on the server", logs.get(0).getDescription());
    }

    /** A ROVI ingest clears the ROVI task's execution records from a date on, not another task's of the same date. */
    @Test
    public void roviRecordsDeleteKeepsAnotherTasksRecordOfTheSameDate() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        // A provider of its own, so the partner-wide delete below touches only this test's two
        // tasks.
        long providerId = provider("rovi-provider");
        ITaskManager tasks = ctx.getBean(ITaskManager.class);
        ITaskExeInfoManager records = ctx.getBean(ITaskExeInfoManager.class);
        long[] taskIds = new long[2];
        // The first task's format is the one the delete targets; the second task shares provider
        // and identify but not format.
        String[] formats = { "ROVI", "XMLTV" };
        for (int i = 0; i < formats.length; i++) {
            Task task = manualTask(providerId, formats[i]);
            tasks.createTask(task);
            taskIds[i] = task.getId();
            TaskExeInfo record = new TaskExeInfo();
            // Both records carry the same identify, later than the cutoff passed to the delete
            // below.
            record.setTaskExeInfoId(new TaskExeInfoPK(taskIds[i], "20240102"));
            record.setPartnerId(providerId);
            records.createTaskExeInfo(record);
        }

        // Selects by partner id and cutoff, so only the format condition in the named query keeps
        // the second task's record.
        records.deleteRoviRecordsAfterSpecificDate(providerId, "20240101");

        // Counted with plain JDBC, so the result reflects the table rather than any JPA cache.
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        String count = "SELECT COUNT(*) FROM TASK_EXE_INFO WHERE TASK_ID = ?";
        assertEquals(Integer.valueOf(0), master.queryForObject(count, Integer.class, taskIds[0]));
        assertEquals(Integer.valueOf(1), master.queryForObject(count, Integer.class, taskIds[1]));
    }

    /** A description longer than 255 characters (a failed rule's error with its cause) is kept: the column was 255 long. */
    @Test
    public void longActivityDescriptionIsKept() throws Exception {
        IAlarmActivityLogManager activity = EpgTestContext.get().getBean(IAlarmActivityLogManager.class);
        // 60 copies of the 13-character phrase give 780 characters, well past 255.
        String message = String.join("", java.util.Collections.nCopies(60, "rule failed; "));
        // Each run logs the same text under source id 424242, so get(0) matches even when rows
        // from earlier runs are present.
        activity.log(PluginLogSeverity.WARNING, PluginLogComponent.INGEST, message, 424242L, "Provider");
        assertEquals(message, activity.getAlaramActivityLogByFilter("WARNING", "INGEST", "Provider", 424242L, null, null).get(0).getDescription());
    }

    /** Deleting a task that is already gone (a second delete of the same row) only logs it. */
    @Test
    public void taskDeletedTwiceIsGone() throws Exception {
        ITaskManager tasks = EpgTestContext.get().getBean(ITaskManager.class);
        Task task = manualTask(provider("twice-deleted"), "XMLTV");
        tasks.createTask(task);

        // The second delete of the same id must not throw; afterwards getTask returns null.
        tasks.deleteTask(task.getId());
        tasks.deleteTask(task.getId());
        assertEquals(null, tasks.getTask(task.getId()));
    }

    /** Removing a partner that is already gone (a second removal of the same id) leaves nothing to do. */
    @Test
    public void partnerRemovedTwiceIsGone() throws Exception {
        IPartnerManager partners = EpgTestContext.get().getBean(IPartnerManager.class);
        long providerId = provider("twice-removed");

        // As with tasks, the repeated removal must pass quietly and the partner must be gone.
        partners.removePartnerById(providerId);
        partners.removePartnerById(providerId);
        assertEquals(null, partners.getPartner(providerId));
    }

    /** An ingestion setting stored as the text "true", which the task validator accepts, is read as true. */
    @Test
    public void ingestionSettingStoredAsTextIsRead() throws Exception {
        ITaskManager tasks = EpgTestContext.get().getBean(ITaskManager.class);
        Task task = manualTask(provider("text-setting"), "XMLTV");
        // The values are JSON strings, not JSON booleans; the setting must still read as true.
        task.setTaskSettings(new HashSet<TaskSetting>(Collections.singleton(new TaskSetting("IngestionConfig",
                "{\"TruncateProduction\":\"true\",\"OverwriteWithEmpty\":\"false\"}", task))));
        tasks.createTask(task);

        assertTrue(tasks.getBooleanSetting(task, "IngestionConfig", "TruncateProduction"));
    }

    /** An endpoint setting stored as text that is not JSON is kept when the loaded task's endpoints are written again. */
    @Test
    public void endpointSettingThatIsNotJsonIsKept() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        ITaskManager tasks = ctx.getBean(ITaskManager.class);
        Task task = manualTask(provider("unread-setting"), "XMLTV");
        Endpoint endpoint = new Endpoint();
        endpoint.setEndpointType(EndpointSchemaEnum.file);
        endpoint.setFolder("/guides");
        task.setEndpoint(endpoint);
        tasks.createTask(task);
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        // Written past JPA as malformed JSON (the closing brace is missing), so the task loaded
        // next holds a setting that cannot be parsed.
        master.update("UPDATE ENDPOINT SET SETTING = ? WHERE ID = ?", "{\"folder\":\"/guides\"", endpoint.getId());

        Task found = tasks.getTask(task.getId());
        // Turns the endpoint's settings back into JSON before the merge; the unparsable text must
        // reach the column unchanged.
        found.endpointParseMapToJsonBeforeGetSetting();
        tasks.mergeTaskEndPoint(found.getEndpoint());

        assertEquals("{\"folder\":\"/guides\"", master.queryForObject("SELECT SETTING FROM ENDPOINT WHERE ID = ?", String.class, endpoint.getId()));
    }

    /** The activity log screen's page sorted by source id: the order named the columns, not the entity's fields, and the search failed. */
    @Test
    public void activityLogPageIsSortedBySourceId() throws Exception {
        IAlarmActivityLogManager activity = EpgTestContext.get().getBean(IAlarmActivityLogManager.class);
        // A unique source type keeps this test's two rows apart from everything else in the log.
        String sourceType = "Sorted" + System.nanoTime();
        // Logged in descending source-id order, so only sorting by sourceId, not insertion order,
        // puts first before second.
        activity.log(PluginLogSeverity.WARNING, PluginLogComponent.INGEST, "second", 424244L, sourceType);
        activity.log(PluginLogSeverity.WARNING, PluginLogComponent.INGEST, "first", 424243L, sourceType);
        // Sorted by the entity property sourceId with true, which the assertions show means
        // ascending: 424243 before 424244.
        List<EpgAlarmActivityLog> logs = activity.getAlaramActivityLogByFilter(0, 0, "sourceId", true, "ALL", "ALL", 0L,
                sourceType, null, null);
        assertEquals(2, logs.size());
        assertEquals("first", logs.get(0).getDescription());
        assertEquals("second", logs.get(1).getDescription());
    }

    /** The execution log's date range ends with its end day: a job started at the next midnight is not in it. */
    @Test
    public void jobStartedAtMidnightAfterTheEndDayIsNotInTheRange() throws Exception {
        IJobManager jobs = EpgTestContext.get().getBean(IJobManager.class);
        // A nanoTime partner id keeps the count free of other runs' jobs.
        long partnerId = System.nanoTime();
        Calendar day = Calendar.getInstance();
        // Midnight of a fixed day; milliseconds are cleared on the next line so the two start
        // times fall on whole hours.
        day.set(2020, Calendar.MARCH, 2, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Hour 10 lies inside the day; hour 24 is 24 * 3600000 = 86,400,000 ms later, exactly the
        // next midnight.
        for (int hour : new int[] {10, 24}) {
            JobEntity job = new JobEntity();
            job.setId("range-" + partnerId + "-" + hour);
            job.setPartnerId(partnerId);
            job.setType(TaskTypeEnum.INGEST);
            job.setStatus(JobStatusEnum.COMPLETED);
            job.setTriggerType(TaskTriggerTypeEnum.MANUAL);
            job.setStartDate(new Date(day.getTimeInMillis() + hour * 3600000L));
            jobs.createJob(job);
        }
        JobFilter filter = new JobFilter(partnerId, null);
        // Start and end are the same midnight, so the range is that one day; the job at the next
        // midnight must fall outside it.
        filter.setDate(day.getTimeInMillis(), day.getTimeInMillis());
        assertEquals(1, jobs.countByFilter(filter));
    }

    @Test
    public void partnerWithAMalformedMailAddressIsRefused() throws Exception {
        IPartnerManager partners = EpgTestContext.get().getBean(IPartnerManager.class);
        Provider provider = new Provider();
        provider.setName("no-at-" + System.nanoTime());
        // The address has no @ sign, so validation must refuse it.
        provider.setEmail("guide.example.com");
        try {
            partners.create(provider);
            fail("a partner with a malformed e-mail address was stored");
        } catch (DataValidationException expected) {
            // The validation message names the refused address.
            assertTrue(expected.getMessage().contains("guide.example.com"));
        }
        // The refused partner must not have been stored under its name.
        assertEquals(null, partners.getPartnerByName(provider.getName()));
    }

    /** The export setting's station list for the headends chosen there: the stations of those headends' line-ups. */
    @Test
    public void stationsOfTheChosenHeadendsAreFound() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        long providerId = provider("headend-stations");
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        // Three headends, each with a line-up linking headend i to station i.
        for (int i = 1; i <= 3; i++) {
            master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, CALL_SIGN, AFFILIATION) VALUES (?, ?, 'ONE', 'Public')",
                    providerId, "ST" + i);
            master.update("INSERT INTO HEADEND (PROVIDER_ID, HEADEND_ID, HEADEND_LOCATION, MSO_NAME, TIME_ZONE) VALUES (?, ?, 'North', 'Cable', 'UTC')",
                    providerId, "CA0000" + i);
            master.update("INSERT INTO LINEUP (PROVIDER_ID, LINEUP_ID, HEADEND_ID, STATION_ID, SERVICE_TIER, TMS_CHANNEL) VALUES (?, ?, ?, ?, '1', ?)",
                    providerId, "L" + i, "CA0000" + i, "ST" + i, String.valueOf(i));
        }

        // Two of the three headends, comma-separated, must yield exactly their two stations.
        List<Station> found = ctx.getBean(IStationManager.class).getStationsByHeadendIds(String.valueOf(providerId), "CA00001,CA00002");
        assertEquals(2, found.size());
        // Results come back in station id order: ST1, then ST2.
        assertEquals("ST1", found.get(0).getStationId().getStationId());
        assertEquals("ST2", found.get(1).getStationId().getStationId());
    }

    /** A stored provider; returns its id. */
    private static long provider(String name) throws Exception {
        Provider provider = new Provider();
        // A nanoTime suffix makes each stored provider new, even for repeated names.
        provider.setName(name + "-" + System.nanoTime());
        return EpgTestContext.get().getBean(IPartnerManager.class).create(provider);
    }

    /** A manual ingest task of the provider in the format, not stored yet. */
    private static Task manualTask(long providerId, String format) throws Exception {
        Task task = new ProviderTask();
        task.setName(format + " guide " + providerId);
        // The partner is loaded back from the manager rather than built here, so the task refers
        // to the stored row.
        task.setPartner(EpgTestContext.get().getBean(IPartnerManager.class).getPartner(providerId));
        task.setFormatName(format);
        // A manual trigger needs no schedule value.
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        return task;
    }
}
