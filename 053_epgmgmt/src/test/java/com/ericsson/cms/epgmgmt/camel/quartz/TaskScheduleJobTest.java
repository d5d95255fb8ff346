package com.ericsson.cms.epgmgmt.camel.quartz;

import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * The schedule: a scheduled task saved while the module runs is told to the cluster (the task's entity listener on
 * the task topic) and its cron trigger is scheduled in Quartz without a restart.
 */
public class TaskScheduleJobTest {

    @Test
    public void savedTaskIsScheduled() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        provider.setName("scheduled-provider-" + System.nanoTime());
        long providerId = partners.create(provider);
        Task task = new ProviderTask();
        task.setName("nightly " + providerId);
        task.setPartner(partners.getPartner(providerId));
        task.setFormatName("XMLTV");
        task.setEnabled(true);
        task.setTriggerType(TaskTriggerTypeEnum.SCHEDULE);
        task.setTriggerValue("0 0 3 * * ?");
        ctx.getBean(ITaskManager.class).createTask(task);

        TaskJobQuartzScheduler quartz = ctx.getBean(TaskJobQuartzScheduler.class);
        for (int i = 0; i < 40 && !quartz.isScheduling(task.getId()); i++) {
            Thread.sleep(250);
        }
        assertTrue(quartz.isScheduling(task.getId()));
    }
}
