/*
 * Runs a manual publisher task end to end and checks that the exported guide lands in the folder
 * the publisher plug-in copies to. The test installs SelfDeliveringPublisher as the active plug-in
 * of a format and creates a provider with one master station row. It then creates a publisher
 * whose task filters on that provider, starts the task through the job executor and polls the job
 * until it has an end date. The plug-in and the test share only the system property
 * epg.test.inside, which must be set before the job runs because deliverEPGData reads it for each
 * file.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import static org.junit.Assert.assertEquals;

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
import com.ericsson.cms.epgmgmt.job.GuideFilePublisher;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IInsidePluginReceiver;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Delivery by the plug-in itself: a publisher task whose endpoint is "Inside Plug-in" exports the provider's
 * guide and hands the exported file to its publisher plug-in (an IInsidePluginReceiver), which delivers it.
 */
public class InsidePluginDeliveryJobTest {

    /** A publisher plug-in that delivers its own files (into the folder of the system property epg.test.inside). */
    public static class SelfDeliveringPublisher extends GuideFilePublisher implements IInsidePluginReceiver {
        /**
         * Copies each exported file into the folder named by epg.test.inside, which
         * copyFileToDirectory creates if needed. An IOException leaves the plug-in as an
         * IllegalStateException, so the method returns true only once every file was copied.
         */
        @Override
        public boolean deliverEPGData(List<File> epgFiles, List<PluginProperty> insideProperties) {
            for (File file : epgFiles) {
                try {
                    FileUtils.copyFileToDirectory(file, new File(System.getProperty("epg.test.inside")));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }

        /**
         * Overrides the parent's name, so this plug-in reports itself as selfdeliveringpublisher
         * rather than guidefilepublisher.
         */
        @Override
        public String getName() {
            return "selfdeliveringpublisher";
        }
    }

    @Test
    public void exportIsDeliveredByThePlugin() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        // An absolute path, so the property names the same folder whatever directory the copy is
        // resolved against.
        File delivered = new File("target/epg-inside-delivery").getAbsoluteFile();
        // Removes files from an earlier run, which would otherwise break the single-file assertion
        // at the end.
        FileUtils.deleteQuietly(delivered);
        // Set before the task starts, since deliverEPGData reads the property while the job runs.
        System.setProperty("epg.test.inside", delivered.getPath());
        // Installs the jar as the active publisher plug-in; the task below refers to it through
        // the returned format's name.
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "publisher/self-delivering-publisher.jar", IEPGManagerPublisher.class,
                SelfDeliveringPublisher.class);
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        // The nanoTime suffix gives each run its own provider name in the shared test context.
        provider.setName("inside-provider-" + System.nanoTime());
        long providerId = partners.create(provider);
        // One master station row under the new provider. The expected file below holds only its
        // line, "station ST1 Station One".
        ctx.getBean("jdbcTemplate", JdbcTemplate.class).update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION)"
                + " VALUES (?, 'ST1', 'Station One', 'ONE', 'none')", providerId);

        Publisher publisher = new Publisher();
        publisher.setName("inside-publisher-" + System.nanoTime());
        long publisherId = partners.create(publisher);
        Endpoint endpoint = new Endpoint();
        // With this endpoint type, delivery is expected to go through the plug-in's
        // deliverEPGData, which the check on the epg.test.inside folder confirms; guide.txt is the
        // file name the export uses.
        endpoint.setEndpointType(EndpointSchemaEnum.customized);
        endpoint.setFileName("guide.txt");
        Task task = new PublisherTask();
        task.setName("inside export " + publisherId);
        task.setPartner(partners.getPartner(publisherId));
        task.setFormatName(format.getFormatName());
        task.setEnabled(true);
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        task.setEndpoint(endpoint);
        TaskSetting filter = new TaskSetting();
        filter.setTask(task);
        filter.setKey("PublishFilters");
        // The PublishFilters JSON includes only this provider's UUID, so the export selects the
        // station inserted above and not other providers' rows in the same database.
        filter.setSetting("{\"Provider-Include\":[\"" + partners.getPartner(providerId).getUuid() + "\"]}");
        task.setTaskSettings(Collections.singleton(filter));
        ITaskManager tasks = ctx.getBean(ITaskManager.class);
        tasks.createTask(task);

        // The task is read back by id so the executor gets the stored task; startTask returns
        // without waiting for the job to end.
        String jobId = ctx.getBean(ITaskJobExecutor.class).startTask(tasks.getTask(task.getId())).getId();
        IJobManager jobs = ctx.getBean(IJobManager.class);
        JobEntity job = jobs.getJob(jobId);
        // Polls up to 120 times at 250 ms, about 30 seconds, until the job has an end date. A job
        // still running after that reaches the assertion with its current status.
        for (int i = 0; i < 120 && job.getEndDate() == null; i++) {
            Thread.sleep(250);
            job = jobs.getJob(jobId);
        }
        // The job's error message is the assertion message, so a failed export shows its cause.
        assertEquals(job.getErrorMessage(), JobStatusEnum.COMPLETED, job.getStatus());
        // If the plug-in copied nothing, the folder was deleted above and never recreated, so
        // listFiles gives null.
        File[] files = delivered.listFiles();
        assertEquals(1, files.length);
        // GuideFilePublisher's line format for the one station; no programme or schedule lines
        // appear.
        assertEquals("station ST1 Station One\n", FileUtils.readFileToString(files[0], StandardCharsets.UTF_8));
    }
}
