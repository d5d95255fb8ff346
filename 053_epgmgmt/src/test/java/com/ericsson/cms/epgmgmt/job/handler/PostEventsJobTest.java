/*
 * Runs two post-event handlers on one completed job and checks what each leaves behind. A
 * GreenMail SMTP server is started on a free local port, and the configuration service is pointed
 * at it. An alerting provider gets two tasks, and the job of the first carries both task ids in
 * its "task.order" context entry. After one ERROR message is queued, the following-task handler
 * must create a job for the second task. The e-mail notifier must also mail the partner a message
 * whose subject names the provider and the level and whose body holds the message text.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.config.MapConfigurationService;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * The post events the job executor runs after a job: once the job has completed, the
 * following task in its task order is started, and the partner gets the job's alerts by e-mail (GreenMail on localhost as
 * the SMTP server of the settings).
 */
public class PostEventsJobTest {

    @Test
    public void followingTaskStartsAndAlertIsMailed() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        int port;
        // Binding to port 0 lets the system pick a free port, and the socket is closed at once so
        // that GreenMail can bind to that port next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            Map<String, String> settings = new HashMap<>();
            settings.put("mail_smtp_host", "localhost");
            settings.put("mail_smtp_port", String.valueOf(port));
            settings.put("mail_from", "epg@localhost");
            // The mail settings must be in place before the notifier runs, since they tell it
            // which SMTP host, port and sender to use.
            ctx.getBean(MapConfigurationService.class).setSettings(settings);

            IPartnerManager partners = ctx.getBean(IPartnerManager.class);
            Provider provider = new Provider();
            provider.setName("alerting-provider-" + System.nanoTime());
            provider.setEmail("ops@localhost");
            // The address receives the alert, and the alert flag is set on the provider that the
            // notifier mails.
            provider.setAlert(true);
            long providerId = partners.create(provider);
            ITaskManager tasks = ctx.getBean(ITaskManager.class);
            Task first = task(tasks, partners, providerId, "ingest");
            Task second = task(tasks, partners, providerId, "follow-up");

            Job job = new Job(first);
            // The task order lists the first task and then the second, so the following-task
            // handler has a successor for the job's own task.
            job.getContext().put("task.order", Arrays.asList(first.getId(), second.getId()));
            job.getJobEntity().setStatus(JobStatusEnum.COMPLETED);
            // MessageEntryUtil is used through static calls, so it is cleared before the message
            // is added to drop any entries left from earlier.
            MessageEntryUtil.cleanupMessages();
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", "no guide file on the server",
                    PluginLogComponent.INGEST));
            // The following-task handler runs before the notifier, and the same job object is
            // passed to both.
            ctx.getBean("followingTaskHandler", PostEventHandler.class).afterJobDone(job);
            ctx.getBean("jobEmailNotifier", PostEventHandler.class).afterJobDone(job);

            assertNotNull(ctx.getBean(IJobManager.class).findLatestJobByTask(second.getId()));
            // This waits up to 10000 ms for one message to arrive, and the first received message
            // is then inspected.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("ops@localhost", mail.getAllRecipients()[0].toString());
            // Passing the subject as the assertion message shows the actual subject if the check
            // fails.
            assertTrue(mail.getSubject(), mail.getSubject().contains(provider.getName()) && mail.getSubject().contains("ERROR"));
            assertTrue(GreenMailUtil.getBody(mail).contains("no guide file on the server"));
        } finally {
            // The cleanup sits in finally so that the stored messages are cleared and the SMTP
            // server is stopped even when an assertion fails.
            MessageEntryUtil.cleanupMessages();
            smtp.stop();
        }
    }

    /**
     * Creates an enabled, manually triggered XMLTV task for the provider through the task manager
     * and returns the same object it passed in.
     */
    private static Task task(ITaskManager tasks, IPartnerManager partners, long providerId, String name) {
        Task task = new ProviderTask();
        // The provider id suffix keeps task names distinct across the providers made by separate
        // runs.
        task.setName(name + " " + providerId);
        task.setPartner(partners.getPartner(providerId));
        task.setFormatName("XMLTV");
        task.setEnabled(true);
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        tasks.createTask(task);
        return task;
    }
}
