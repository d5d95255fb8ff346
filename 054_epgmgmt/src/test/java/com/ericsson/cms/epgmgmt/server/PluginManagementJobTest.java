package com.ericsson.cms.epgmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.ericsson.cms.epgmgmt.client.model.UIPluginInfo;
import com.ericsson.cms.epgmgmt.client.model.UIPluginMgmtResult;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.job.GuideFileProvider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;

/**
 * Format plug-in management, the screen's deactivate and remove: unchecking "Format
 * enabled" asks checkPlugin (an enabled task of the format: confirm, naming the task), the confirmed
 * deactivation disables the format and its tasks; the remove button of an inactive format uninstalls
 * it at once (code 5, then uninstall) and the list no longer shows it.
 */
public class PluginManagementJobTest {

    @Test
    public void deactivateDisablesTheFormatsTasksAndRemoveTakesItOffTheList() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        try (ClassPathXmlApplicationContext web = new ClassPathXmlApplicationContext(
                new String[] { "applicationContext-epg-web.xml" }, ctx)) {
            EpgFormat format = EpgTestContext.installActivePlugin(ctx, "provider/job13-provider.jar",
                    IEPGManagerProvider.class, GuideFileProvider.class);
            IPartnerManager partners = ctx.getBean(IPartnerManager.class);
            Provider provider = new Provider();
            provider.setName("plugin-screen-" + System.nanoTime());
            long providerId = partners.create(provider);
            Task task = new ProviderTask();
            task.setName("ingest " + providerId);
            task.setPartner(partners.getPartner(providerId));
            task.setFormatName(format.getFormatName());
            task.setEnabled(true);
            task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
            ITaskManager tasks = ctx.getBean(ITaskManager.class);
            tasks.createTask(task);

            PluginMgmtServiceImpl screen = new PluginMgmtServiceImpl();
            UIPluginMgmtResult check = screen.checkPlugin(format.getId());
            assertEquals(UIPluginMgmtResult.CONFIRM, check.getResult());
            assertEquals(task.getName(), check.getTasks().get(0).getName());

            assertTrue(screen.deactivatePlugin(format.getId()).isSuccess());
            assertFalse(tasks.getTask(task.getId()).isEnabled());
            assertEquals(UIPluginMgmtResult.NO_CONFIRM, screen.checkPlugin(format.getId()).getResult());

            assertTrue(screen.uninstallPlugin(format.getId()).isSuccess());
            for (UIPluginInfo listed : screen.listPlugin().getUiPlugins()) {
                assertFalse(listed.getId().equals(format.getId()));
            }
        }
    }
}
