package com.ericsson.cms.epgmgmt.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * A task's job run by the cluster's job executor (Hazelcast job queue and partner lock of
 * the module context): queued, taken by this node, run as the task's route, and its end and the
 * node it ran on written to the job table.
 */
public class ClusterJobRunJobTest {

    @Test
    public void jobIsQueuedRunAndRecorded() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        provider.setName("cluster-provider-" + System.nanoTime());
        long providerId = partners.create(provider);
        Task task = new ProviderTask();
        task.setName("cluster run " + providerId);
        task.setPartner(partners.getPartner(providerId));
        task.setFormatName("XMLTV");
        task.setEnabled(true);
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        ctx.getBean(ITaskManager.class).createTask(task);

        ITaskJobExecutor executor = ctx.getBean(ITaskJobExecutor.class);
        IJob job = executor.startTask(ctx.getBean(ITaskManager.class).getTask(task.getId()));
        assertNotNull(job);
        IJobManager jobs = ctx.getBean(IJobManager.class);
        assertEquals(JobStatusEnum.QUEUING, jobs.getJob(job.getId()).getStatus());
        JobEntity entity = jobs.getJob(job.getId());
        for (int i = 0; i < 60 && (entity.getStatus() != JobStatusEnum.FAILDED || entity.getErrorMessage() == null); i++) {
            Thread.sleep(250);
            entity = jobs.getJob(job.getId());
        }
        // taken from the cluster queue by this node, run as the task's ingest route, ended
        // because no provider plug-in of the task's format is installed
        assertEquals(JobStatusEnum.FAILDED, entity.getStatus());
        assertEquals(ctx.getBean(HazelcastManager.class).getLocalServer().getAddress().getHost(), entity.getRunOn());
        assertTrue(entity.getErrorMessage(), entity.getErrorMessage().contains("plug-in"));
    }
}
