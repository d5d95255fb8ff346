/*
 * Exercises two export pieces. First, the merger that re-keys an additional provider's programme
 * generics onto primary programmes is checked on two in-memory result sets built by generics().
 * Second, the full export path: the test seeds master rows through JDBC, starts a local FTP server
 * and creates a publisher task whose publish filter names the seeded provider. It runs the task
 * through the job executor and polls the job record until an end date appears. The one delivered
 * file is then read from the server's home folder and compared with the seeded station, programme
 * and schedule.
 */
package com.ericsson.cms.epgmgmt.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ericsson.cms.epgmgmt.camel.processor.merger.AdditionalProgramGenericDataMerger;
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
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoaderResult;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Export of a publisher task: the job executor runs the task's export route, which selects
 * the provider's master production rows the task's publish filter names into the memory export
 * tables (direct:fromDatabase: load and merge, schedule end times, rules, durations), has the
 * activated ETV publisher plug-in (installed from its jar) write them as a guide file, and
 * delivers that file to the publisher's FTP server (Apache FtpServer on localhost).
 */
public class ScheduledExportJobTest {

    /**
     * Gives each test a fresh folder, deleted afterwards, used here as the FTP server's home so
     * the delivered file can be read straight from disk.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The merge of an additional provider's programme generics moves those of the referenced
     * programme 12 to its primary programme P1, and merges those of programme 123 under 123.
     */
    @Test
    public void genericsOfAReferencedProgrammeAloneMoveToItsPrimaryProgramme() {
        // The map sends additional programme 12 to primary P1. The first argument holds primary
        // rows for P1 and 123, the second holds additional rows for 12 and 123.
        Map<String, Object[]> merged = new AdditionalProgramGenericDataMerger(Collections.singletonMap("12", "P1"))
                .doMergeWork(generics("P1", "p1", "123", "p123"), generics("12", "a12", "123", "a123"));
        // Index 3 is the value column that generics() puts last: the additional row of 12 now sits
        // under P1's key in place of p1.
        assertEquals("a12", merged.get("P1|img|url")[3]);
        // 123 has no entry in the map, so its additional value a123 stays under its own key in
        // place of p123.
        assertEquals("a123", merged.get("123|img|url")[3]);
    }

    /** Generic rows (programme id, asset, name, value) keyed programme|asset|name, of the given ids and values. */
    private static DataLoaderResult<Object[]> generics(String... idsAndValues) {
        OrderListValueMap<Object[]> rows = new OrderListValueMap<>();
        // Arguments come as id, value pairs; an odd count makes idsAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idsAndValues.length; i += 2) {
            rows.add(idsAndValues[i] + "|img|url", new Object[] { idsAndValues[i], "img", "url", idsAndValues[i + 1] });
        }
        DataLoaderResult<Object[]> result = new DataLoaderResult<>();
        result.setDatas(rows);
        return result;
    }

    @Test
    public void providerDataIsExportedAndDelivered() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "publisher/guide-file-publisher.jar",
                com.ericsson.epgmgr.plugin.IEPGManagerPublisher.class, GuideFilePublisher.class);
        assertNotNull(format);

        // the provider's guide in the master tables, as an ingest left it
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        // The nanoTime suffix keeps provider names distinct across runs that share the same
        // context and database.
        provider.setName("export-provider-" + System.nanoTime());
        long providerId = partners.create(provider);
        // Rows are written directly into the master tables through the bean named dataSource, with
        // no ingest run.
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION) VALUES (?, 'ST1', 'Station One', 'ONE', 'none')",
                providerId);
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'PR1', 'Evening News')", providerId);
        // A 1800-second schedule starting at 18:00 is what the expected file later shows ending at
        // 18:30.
        master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC)"
                + " VALUES (?, 'SC1', 'ST1', 'PR1', ?, 1800, 'en', 'N')", providerId, Timestamp.valueOf("2030-01-01 18:00:00"));

        File home = tmp.newFolder("publisher");
        int port;
        // Port 0 lets the OS pick a free port. The socket is closed at once so the FTP server can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServer server = EpgTestContext.ftpServer(home, port);
        server.start();
        try {
            Publisher publisher = new Publisher();
            publisher.setName("ftp-publisher-" + System.nanoTime());
            long publisherId = partners.create(publisher);
            Endpoint endpoint = new Endpoint();
            endpoint.setEndpointType(EndpointSchemaEnum.ftp);
            endpoint.setServerIp("localhost");
            endpoint.setPort(port);
            endpoint.setUserName("epg");
            endpoint.setPassword("secret");
            // The export is expected under out/guide.txt in the server's home, which the recursive
            // listing below finds.
            endpoint.setFolder("out");
            endpoint.setFileName("guide.txt");
            endpoint.setPassiveMode(true);
            endpoint.setBinary(true);
            Task task = new PublisherTask();
            task.setName("ftp export " + publisherId);
            task.setPartner(partners.getPartner(publisherId));
            task.setFormatName(format.getFormatName());
            task.setEnabled(true);
            task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
            task.setEndpoint(endpoint);
            // the publish filter: this provider's data
            TaskSetting filter = new TaskSetting();
            filter.setTask(task);
            filter.setKey("PublishFilters");
            // The setting is JSON whose Provider-Include array holds the seeded provider's UUID,
            // so the export selects that provider's rows.
            filter.setSetting("{\"Provider-Include\":[\"" + partners.getPartner(providerId).getUuid() + "\"]}");
            task.setTaskSettings(Collections.singleton(filter));
            ITaskManager tasks = ctx.getBean(ITaskManager.class);
            tasks.createTask(task);

            // The task is re-read by id after creation, and the executor is given that copy.
            IJob job = ctx.getBean(ITaskJobExecutor.class).startTask(tasks.getTask(task.getId()));
            assertNotNull(job);
            IJobManager jobs = ctx.getBean(IJobManager.class);
            JobEntity entity = jobs.getJob(job.getId());
            // The job can still be running when startTask returns, so its record is polled every
            // 250 ms up to 120 times, about 30 seconds, until an end date is set.
            for (int i = 0; i < 120 && entity.getEndDate() == null; i++) {
                Thread.sleep(250);
                entity = jobs.getJob(job.getId());
            }
            assertNotNull(entity.getEndDate());
            // The job's error message is the assertion message, so a failed run reports its cause.
            assertEquals(entity.getErrorMessage(), JobStatusEnum.COMPLETED, entity.getStatus());
            // A null extension filter with recursion lists every file under the home folder,
            // subfolders such as out included.
            Collection<File> delivered = FileUtils.listFiles(home, null, true);
            assertEquals(delivered.toString(), 1, delivered.size());
            // One line each for station, programme and schedule; the schedule ends at 18:00 plus
            // 1800 s, that is 18:30.
            assertEquals("station ST1 Station One\nprogram PR1 Evening News\nschedule SC1 ST1 PR1 until 2030-01-01 18:30:00.0\n",
                    FileUtils.readFileToString(delivered.iterator().next(), StandardCharsets.UTF_8));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

}
