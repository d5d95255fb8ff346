package com.ericsson.cms.epgmgmt.job.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.util.Date;
import java.util.UUID;

import org.apache.camel.Exchange;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * Recovery: a job left running on a node gone from the cluster for longer than the threshold
 * (the master's scanner) and one left running on this node (a restart: the recoverer of the start
 * order) are marked failed (ERR_NODE_REBOOT) and their task started again, each new job saying why;
 * a job of a disabled task is only marked failed, one of a node down for a short while is left.
 */
public class JobRecoveryJobTest {

    @Test
    public void unfinishedJobsAreFailedAndTheirTasksRunAgain() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        ITaskManager tasks = ctx.getBean(ITaskManager.class);
        IJobManager jobs = ctx.getBean(IJobManager.class);
        Provider provider = new Provider();
        provider.setName("recovery-provider-" + System.nanoTime());
        long providerId = partners.create(provider);
        // a task has one unfinished job at most (a new job of a task with one is refused)
        Task restart = task(partners, tasks, providerId, "restart", true);
        Task disabled = task(partners, tasks, providerId, "disabled", false);
        Task takeover = task(partners, tasks, providerId, "takeover", true);
        Task shortDown = task(partners, tasks, providerId, "short", true);
        String local = ctx.getBean(HazelcastManager.class).getLocalIpAddressFromClusterList();
        long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000L;

        String restarted = job(jobs, restart, local, twoHoursAgo);
        String notRecovered = job(jobs, disabled, local, twoHoursAgo);
        String lost = job(jobs, takeover, "10.255.255.1", twoHoursAgo);
        String recent = job(jobs, shortDown, "10.255.255.1", System.currentTimeMillis());

        assertEquals(dump(jobs), 1, ctx.getBean(JobRecovererScanner.class).recover());
        assertEquals(dump(jobs), 1, ctx.getBean(DefaultJobRecoverer.class).recover());

        for (String id : new String[] { restarted, notRecovered, lost }) {
            assertEquals(JobStatusEnum.FAILDED, jobs.getJob(id).getStatus());
            assertEquals("ERR_NODE_REBOOT", jobs.getJob(id).getErrorKey());
        }
        assertEquals("a job of a node down for less than the threshold is left", JobStatusEnum.RUNNING, jobs.getJob(recent).getStatus());
        assertEquals(dump(jobs), "[job.comments.recovery.from.failure, job.comments.recovery.takeover]", jobs.getJobs().stream()
                .filter(j -> j.getComments() != null)
                .map(j -> j.getComments().replaceAll(".*\"(job\\.comments[^\"]*)\".*", "$1")).sorted()
                .collect(java.util.stream.Collectors.toList()).toString());
    }

    /** Cancel: a job waiting for its turn is canceled through the executor (as the job screen does). */
    @Test
    public void waitingJobIsCanceled() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        IJobManager jobs = ctx.getBean(IJobManager.class);
        Provider provider = new Provider();
        provider.setName("cancel-provider-" + System.nanoTime());
        long providerId = partners.create(provider);
        String waiting = job(jobs, task(partners, ctx.getBean(ITaskManager.class), providerId, "cancel", true), null, System.currentTimeMillis());
        JobEntity entity = jobs.getJob(waiting);
        entity.setStatus(JobStatusEnum.QUEUING);
        jobs.update(entity);

        assertEquals(true, ctx.getBean(com.ericsson.cms.epgmgmt.service.ITaskJobExecutor.class).stopJobById(waiting));
        assertEquals(JobStatusEnum.CANCELD, jobs.getJob(waiting).getStatus());
    }

    /** Cancel: a running step is not cancelable when the critical step names list its name, not a longer one. */
    @Test
    public void onlyAStepNamedCriticalIsNotCancelable() {
        Task task = new ProviderTask();
        task.setPartner(new Provider());
        task.setId(1L);
        task.getPartner().setId(1L);
        com.ericsson.cms.epgmgmt.job.Job job = new com.ericsson.cms.epgmgmt.job.Job(task);
        job.setCriticalStepNames("LoadData,Merge");
        AbstractManageableProcessor processor = new AbstractManageableProcessor() {
            @Override
            protected void innerProcess(Exchange exchange) {
            }
        };
        job.stepStart("Load", processor);
        assertTrue(job.isCancellable());
        job.stepStart("Merge", processor);
        assertFalse(job.isCancellable());
    }

    private static String dump(IJobManager jobs) {
        return jobs.getJobs().stream().map(j -> j.getId() + "/" + j.getTaskId() + "/" + j.getStatus() + "/" + j.getRunOn() + "/"
                + j.getComments() + "/" + j.getErrorMessage()).collect(java.util.stream.Collectors.joining("\n"));
    }

    private static Task task(IPartnerManager partners, ITaskManager tasks, long providerId, String name, boolean enabled) {
        Task task = new ProviderTask();
        task.setName(name + " " + providerId);
        task.setPartner(partners.getPartner(providerId));
        task.setFormatName("XMLTV");
        task.setEnabled(enabled);
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        tasks.createTask(task);
        return tasks.getTask(task.getId());
    }

    private static String job(IJobManager jobs, Task task, String node, long start) {
        JobEntity job = new com.ericsson.cms.epgmgmt.job.Job(task).getJobEntity();
        job.setId(UUID.randomUUID().toString());
        job.setStatus(JobStatusEnum.RUNNING);
        job.setRunOn(node);
        job.setStartDate(new Date(start));
        jobs.createJob(job);
        return job.getId();
    }
}
