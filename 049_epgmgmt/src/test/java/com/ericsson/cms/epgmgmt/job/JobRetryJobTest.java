package com.ericsson.cms.epgmgmt.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.config.MapConfigurationService;
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * Retry: an ingest job that fails with a retryable error (the memory check: less free memory
 * than the setting minimum.free.memory) waits in the cluster's retry queue, is run again by the
 * master's retry daemon after the retry delay (30 s) as often as its retries allow (3), and when it
 * fails with none left it ends failed and the out-of-retry post event writes its warning. Meanwhile the
 * recovery scanner leaves it alone.
 */
public class JobRetryJobTest {

    @Test
    public void failedJobIsRetriedUntilItsRetriesAreSpent() throws Exception {
        System.setProperty("epg.job.retry.check.interval", "200");
        ApplicationContext ctx = EpgTestContext.get();
        ctx.getBean(MapConfigurationService.class).setSettings(Collections.singletonMap("minimum.free.memory", "100000"));
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        provider.setName("retry-provider-" + System.nanoTime());
        long providerId = partners.create(provider);
        Task task = new ProviderTask();
        task.setName("retried " + providerId);
        task.setPartner(partners.getPartner(providerId));
        task.setFormatName("XMLTV");
        task.setEnabled(true);
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        ctx.getBean(ITaskManager.class).createTask(task);

        String jobId = ctx.getBean(ITaskJobExecutor.class).startTask(ctx.getBean(ITaskManager.class).getTask(task.getId())).getId();
        IJobManager jobs = ctx.getBean(IJobManager.class);
        JobEntity job = jobs.getJob(jobId);
        for (int i = 0; i < 600 && (job.getStatus() != JobStatusEnum.FAILDED || job.getEndDate() == null); i++) {
            Thread.sleep(250);
            job = jobs.getJob(jobId);
        }
        assertEquals(JobStatusEnum.FAILDED, job.getStatus());
        // a job waiting for its retry is not taken over by the master's recovery scanner (every minute)
        assertEquals(1, jobs.getJobs().stream().filter(j -> j.getTaskId() == task.getId()).count());
        assertEquals("ERR_NOT_ENOUGH_MEMORY", job.getErrorKey());
        Partner partner = partners.getPartner(providerId);
        List<String> warnings = ctx.getBean(IAlarmActivityLogManager.class).getAlaramActivityLogByFilter("WARNING", "ALL",
                partner.getPartnerType().toString(), providerId, null, null).stream().map(EpgAlarmActivityLog::getDescription)
                .collect(Collectors.toList());
        // the first run and its three retries
        assertEquals(warnings.toString(), 4, warnings.stream().filter(w -> w.contains("is not enough now")).count());
        assertTrue(warnings.toString(), warnings.contains("Task " + task.getTaskIdPhase() + " failed again after 3 retries and is not retried any more."));
    }
}
