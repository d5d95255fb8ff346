/*
 * Runs a provider ingest end to end, then the FTP endpoint alone. The first test installs the
 * provider plug-in and serves a one-line guide from a local FTP server. It creates and starts a
 * manual provider task and polls the job record until it ends. It then checks the system
 * properties read under GuideFileProvider's keys, and the station, programme and schedule rows in
 * the master tables. The second test builds an unsaved task whose FTP password holds & and +, asks
 * IngestEndpointBuilder for its endpoints and receives the file through a Camel consumer.
 */
package com.ericsson.cms.epgmgmt.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ericsson.cms.epgmgmt.camel.endpoint.IngestEndpointBuilder;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.camel.CamelContext;
import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Exchange;
import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Ingest of a provider task, as far as it runs here: the job executor runs the task's
 * ingest route, which downloads the provider file from the provider's FTP server (Apache
 * FtpServer on localhost), hands it to the task's provider plug-in (installed from its jar) and
 * goes on into the shared ingest route (direct:ftpToDatabase): memory database set up, the
 * plug-in's conversion staged in it, load, validation and normalisation rules, then the merge of
 * the staged rows into the provider's master production tables.
 */
public class ScheduledIngestJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void providerFileIngestsIntoTheMasterTables() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        // installed and activated, as the administrator does on the plug-in screen
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "provider/guide-file-provider.jar",
                com.ericsson.epgmgr.plugin.IEPGManagerProvider.class, GuideFileProvider.class);
        // A null format means the plug-in was not installed, and the task below needs its format
        // name.
        assertNotNull(format);

        File home = tmp.newFolder("provider");
        // The file goes to in/guide.xml under the server's home, matching the endpoint's folder
        // and file name set below.
        FileUtils.writeStringToFile(new File(home, "in/guide.xml"), "<ETV/>", StandardCharsets.UTF_8);
        int port;
        // A throwaway socket on port 0 yields a free port, released before the FTP server binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServer server = EpgTestContext.ftpServer(home, port);
        server.start();
        try {
            IPartnerManager partners = ctx.getBean(IPartnerManager.class);
            Provider provider = new Provider();
            // The nanoTime suffix keeps provider names distinct across runs in the same database.
            provider.setName("ftp-provider-" + System.nanoTime());
            long providerId = partners.create(provider);
            Endpoint endpoint = new Endpoint();
            endpoint.setEndpointType(EndpointSchemaEnum.ftp);
            endpoint.setServerIp("localhost");
            endpoint.setPort(port);
            endpoint.setUserName("epg");
            endpoint.setPassword("secret");
            endpoint.setFolder("in");
            endpoint.setFileName("guide.xml");
            endpoint.setPassiveMode(true);
            endpoint.setBinary(true);
            Task task = new ProviderTask();
            task.setName("ftp ingest " + providerId);
            task.setPartner(partners.getPartner(providerId));
            task.setFormatName(format.getFormatName());
            task.setEnabled(true);
            task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
            task.setEndpoint(endpoint);
            ITaskManager tasks = ctx.getBean(ITaskManager.class);
            tasks.createTask(task);

            // Both properties are cleared first, so values left by an earlier run in the same JVM
            // cannot satisfy the assertions below.
            System.clearProperty(GuideFileProvider.RECEIVED);
            System.clearProperty(GuideFileProvider.STAGED);
            IJob job = ctx.getBean(ITaskJobExecutor.class).startTask(tasks.getTask(task.getId()));
            assertNotNull(job);
            IJobManager jobs = ctx.getBean(IJobManager.class);
            JobEntity entity = jobs.getJob(job.getId());
            // The job may still be running after startTask, so the record is polled every 250 ms,
            // at most 120 times, about 30 seconds.
            for (int i = 0; i < 120 && entity.getEndDate() == null; i++) {
                Thread.sleep(250);
                entity = jobs.getJob(job.getId());
            }
            // load, validation, normalisation, then the merge through the memory production
            // tables into the master tables
            assertNotNull(entity.getEndDate());
            // The job's error message doubles as the assertion message, so a failed ingest shows
            // its cause.
            assertEquals(entity.getErrorMessage(), JobStatusEnum.COMPLETED, entity.getStatus());
            // RECEIVED is expected as file name and content joined by a colon, here guide.xml and
            // <ETV/>. STAGED is expected as "1".
            assertEquals("guide.xml:<ETV/>", System.getProperty(GuideFileProvider.RECEIVED));
            assertEquals("1", System.getProperty(GuideFileProvider.STAGED));
            JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
            // Every query is limited to this test's provider id, so rows of other providers or
            // earlier runs do not interfere.
            assertEquals("Station One", master.queryForObject("SELECT STATION_NAME FROM STATION WHERE PROVIDER_ID = ? AND STATION_ID = 'ST1'",
                    String.class, providerId));
            assertEquals("Evening News", master.queryForObject("SELECT TITLE FROM PROGRAM WHERE PROVIDER_ID = ? AND PROGRAM_ID = 'PR1'",
                    String.class, providerId));
            // Spring's queryForMap returns a case-insensitive map, so the lower-case keys below
            // match the upper-case column names.
            Map<String, Object> schedule = master.queryForMap(
                    "SELECT STATION_ID, PROGRAM_ID, DURATION, CREATE_DATE FROM SCHEDULE WHERE PROVIDER_ID = ? AND SCHEDULE_ID = 'SC1'", providerId);
            assertEquals("PR1", schedule.get("program_id"));
            // DURATION is read as a Number and widened, so the check holds whichever integer type
            // the driver returns.
            assertEquals(1800L, ((Number) schedule.get("duration")).longValue());
            // CREATE_DATE is only checked for presence, since its value depends on when the merge
            // ran.
            assertNotNull(schedule.get("create_date"));
        } finally {
            server.stop();
        }
    }

    /** A provider password holding "&" and "+" logs in as it is: Camel split the option at "&" and read "+" as a space. */
    @Test
    public void providerPasswordWithAnAmpersandAndAPlusLogsIn() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        File home = tmp.newFolder("provider");
        FileUtils.writeStringToFile(new File(home, "in/guide.xml"), "<ETV/>", StandardCharsets.UTF_8);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServer server = EpgTestContext.ftpServer(home, port);
        // A second FTP user whose password holds & and + is saved in the server's user manager
        // before start. The cast relies on ftpServer returning a DefaultFtpServer.
        BaseUser user = new BaseUser();
        user.setName("guide");
        user.setPassword("se&c+ret");
        user.setHomeDirectory(home.getPath());
        ((DefaultFtpServer) server).getUserManager().save(user);
        server.start();
        CamelContext camel = ctx.getBean(CamelContext.class);
        ConsumerTemplate consumer = camel.createConsumerTemplate();
        try {
            Provider provider = new Provider();
            // Provider and task get their ids directly and exist only in memory; nothing here is
            // saved through a manager.
            provider.setId(1L);
            Endpoint endpoint = new Endpoint();
            endpoint.setEndpointType(EndpointSchemaEnum.ftp);
            endpoint.setServerIp("localhost");
            endpoint.setPort(port);
            endpoint.setUserName("guide");
            endpoint.setPassword("se&c+ret");
            endpoint.setFolder("in");
            endpoint.setFileName("guide.xml");
            endpoint.setPassiveMode(true);
            endpoint.setBinary(true);
            Task task = new ProviderTask();
            task.setId(1L);
            task.setPartner(provider);
            task.setEndpoint(endpoint);
            // The builder turns the job's task into Camel endpoints, and the first in the returned
            // list is taken as the FTP download.
            org.apache.camel.Endpoint ftp = ctx.getBean(IngestEndpointBuilder.class).createEndpoints(new Job(task), camel).get(0);
            // receive waits up to 20000 ms and returns null if no file arrives, as it would if the
            // login were refused.
            Exchange file = consumer.receive(ftp, 20000);
            assertNotNull(file);
            assertEquals("<ETV/>", file.getIn().getBody(String.class));
        } finally {
            // Both are stopped in finally, the consumer before the server, so a failed assertion
            // still frees the port.
            consumer.stop();
            server.stop();
        }
    }

}
