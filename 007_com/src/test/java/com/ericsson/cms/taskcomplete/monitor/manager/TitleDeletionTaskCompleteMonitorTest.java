/*
 * Runs the title-deletion monitor through the singleton manager, with the registry, router and
 * message builder replaced by spies. setUp writes a product properties file and stubs the registry
 * to hold five entries. It also makes the router answer every send with an ack whose no-site list
 * holds task ids "1" and "4". Each test calls initMonitor, sleeps so the background thread can
 * poll, verifies a private call on the monitor spy, then calls terminateMonitor.
 */
package com.ericsson.cms.taskcomplete.monitor.manager;

import static org.mockito.Mockito.anyObject;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.times;
import static org.powermock.api.mockito.PowerMockito.doNothing;
import static org.powermock.api.mockito.PowerMockito.doReturn;
import static org.powermock.api.mockito.PowerMockito.spy;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.devices.test.common.builder.MessageBuilder;
import com.ericsson.cms.devices.test.common.util.MessageConvertUtil;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.ericsson.cms.taskcomplete.monitor.registry.impl.TitleDeleteTaskRegistryImpl;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

/**
 * Both classes are prepared so that PowerMock can intercept the constructor calls made inside them
 * and can stub and verify their private methods by name.
 */
@RunWith(PowerMockRunner.class)
@PrepareForTest({ TitleDeletionTaskCompleteMonitor.class, PollingTaskCompleteMonitoringManager.class })
public class TitleDeletionTaskCompleteMonitorTest {
    private PollingTaskCompleteMonitoringManager monitorMgrSpy;
    private ITaskRegistry<TitleDeleteTaskEntry> taskRegistrySpy;
    private AdaptorRouterImpl rounterSpy;
    private TitleDeletionTaskCompleteMonitor threadMonitorSpy;
    private WorkflowMessageBuilder msgBuilderSpy;
    private List<String> defaultCompleted;
    private List<TitleDeleteTaskEntry> defaultCompletedEntries;
    private static final String NO_SITE_TITLE_MASTER_TITLE_IDs = "noSiteTitleMasterTitleIds";
    private static final String MASTER_TITLE_IDs = "masterTitleIds";
    private static final String WAIT_FOR_PURGE_MSG_UID = "01MA72";
    // Static so that removeProductPropertyFile can reach the file that createProductPropertyFile
    // last assigned.
    private static File file = null;
    
    @Before
    public void setUp() throws Exception {
        createProductPropertyFile();

        TitleDeleteTaskEntry entry1 = new TitleDeleteTaskEntry("1", "11", "111");
        TitleDeleteTaskEntry entry2 = new TitleDeleteTaskEntry("2", "22", "222");
        TitleDeleteTaskEntry entry3 = new TitleDeleteTaskEntry("3", "33", "333");
        TitleDeleteTaskEntry entry4 = new TitleDeleteTaskEntry("4", "44", "444");
        TitleDeleteTaskEntry entry5 = new TitleDeleteTaskEntry("5", "55", "555");
        List<TitleDeleteTaskEntry> taskEntries = Arrays.asList(entry1,entry2,entry3, entry4, entry5);
        // Ids "1" and "4" match entry1 and entry4, which is why defaultCompletedEntries holds
        // exactly those two entries.
        defaultCompleted = Arrays.asList("1", "4");
        defaultCompletedEntries = Arrays.asList(entry1,entry4);

        taskRegistrySpy = spy(new TitleDeleteTaskRegistryImpl());
        rounterSpy = spy(new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value()));
        monitorMgrSpy = spy(PollingTaskCompleteMonitoringManager.getInstance());
        // The monitor gets the manager spy, and the manager is stubbed below to hand back this
        // same monitor spy, so the tests' verifications see the calls the running thread makes.
        threadMonitorSpy = spy(new TitleDeletionTaskCompleteMonitor(monitorMgrSpy));
        msgBuilderSpy = spy(new WorkflowMessageBuilder());

        // whenNew applies only to matching constructor arguments: the builder must be built with
        // no arguments and the router with this exact URL, or the real objects are created.
        PowerMockito.whenNew(WorkflowMessageBuilder.class).withNoArguments().thenReturn(msgBuilderSpy);
        PowerMockito.whenNew(AdaptorRouterImpl.class).withArguments(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value()).thenReturn(rounterSpy);

        // this is request from notification action
        IMessage request = new MessageBuilder().createRequestMessage().putValue(MASTER_TITLE_IDs, taskEntries).build();
        IMessage response = new MessageBuilder().createAckResponseMessage().build();
        WorkflowMessage convertedRqt = MessageConvertUtil.toWorkflowMessage(request);
        WorkflowMessage convertedResp = MessageConvertUtil.toWorkflowMessage(response);
        // The ack response names ids "1" and "4" under the no-site key, the tasks that
        // testNormalInitMonitor expects to be reported as completed.
        convertedResp.putValue(NO_SITE_TITLE_MASTER_TITLE_IDs, defaultCompleted);

        // Stubbed by method name, so the thread works against the spied registry.
        doReturn(taskRegistrySpy).when(threadMonitorSpy, "getTaskRegistry");
        doReturn(taskEntries).when(taskRegistrySpy, "getAllEntries");
        // Removal calls do nothing, so polling leaves the registry spy's state unchanged.
        doNothing().when(taskRegistrySpy, "removeEntry", anyObject());
        doReturn(threadMonitorSpy).when(monitorMgrSpy, "createTaskCompleteMonitorThread");

        // TaskCompleteMonitor
        doReturn(msgBuilderSpy).when(msgBuilderSpy, "createWorkflowMessage", WAIT_FOR_PURGE_MSG_UID);
        doReturn(msgBuilderSpy).when(msgBuilderSpy, "notificationType");
        doReturn(convertedRqt).when(msgBuilderSpy, "build");
        // Every send, whatever message it is given, returns the same converted ack response.
        doReturn(convertedResp).when(rounterSpy, "send", anyObject());
        doNothing().when(taskRegistrySpy, "removeEntries", anyObject());

        monitorMgrSpy.setTaskRegistry(taskRegistrySpy);
        // Sixty seconds is longer than any test's sleep of 5 or 8 seconds.
        monitorMgrSpy.setPollinqFrequencySeconds(60);
        monitorMgrSpy.setNotificationMessageUID("AAA");
        monitorMgrSpy.setConnectionString("BBB");

    }

    @After
    public void destory() {
        // Deletes only product.properties; the directories created in setUp stay.
        removeProductPropertyFile();
    }

    @Test
    public void testNormalInitMonitor() throws Exception {
        monitorMgrSpy.initMonitor();
        Thread.currentThread();
        // Gives the monitor thread time to run before the verification.
        Thread.sleep(5000);

        try {
            PowerMockito.verifyPrivate(threadMonitorSpy, times(1)).invoke("notifyComplete", defaultCompletedEntries, "completed");
        } finally {
            monitorMgrSpy.terminateMonitor();
        }
    }

    @Test
    public void testInitMonitorWithExpiredTask() throws Exception {
        TitleDeleteTaskEntry entry1 = new TitleDeleteTaskEntry("1", "11", "111");
        entry1.setMaxWaitThresold(1);// expired for sure
        TitleDeleteTaskEntry entry2 = new TitleDeleteTaskEntry("1", "22", "222");
        entry2.setMaxWaitThresold(1000000000000l);// wouldn't expire in our test
        
        // Both entries share task id "1"; with thresholds of 1 and 1000000000000, only entry1 is
        // expected to be reported as expired.
        List<TitleDeleteTaskEntry> expiredList = Arrays.asList(entry1,entry2);
        doReturn(expiredList).when(taskRegistrySpy, "getAllEntries");
        monitorMgrSpy.initMonitor();
        Thread.currentThread();
        Thread.sleep(8000);

        // Here a single entry is passed with "expired", not a list as in the completed case.
        PowerMockito.verifyPrivate(threadMonitorSpy, times(1)).invoke("notifyComplete", entry1, "expired");
        monitorMgrSpy.terminateMonitor();
    }

    @Test
    public void testDeleteSameTitleConcurrently() throws Exception {
        TitleDeleteTaskEntry entry1 = new TitleDeleteTaskEntry("1", "11", "111");
        TitleDeleteTaskEntry entry2 = new TitleDeleteTaskEntry("1", "22", "222");
        
        // Two entries with the same task id "1" but different other fields, modelling two
        // deletions of one title.
        List<TitleDeleteTaskEntry> taskEntries = Arrays.asList(entry1, entry2);
        List<String> taskIds = Arrays.asList("1");

        // this is request from notification action
        new MessageBuilder().createRequestMessage().putValue(MASTER_TITLE_IDs, taskEntries).build();
        IMessage response = new MessageBuilder().createAckResponseMessage().build();
        WorkflowMessage convertedResp = MessageConvertUtil.toWorkflowMessage(response);
        convertedResp.putValue(NO_SITE_TITLE_MASTER_TITLE_IDs, taskIds);
        
        doReturn(taskEntries).when(taskRegistrySpy, "getAllEntries");
        monitorMgrSpy.initMonitor();
        Thread.currentThread();
        Thread.sleep(5000);

        // Two sendNotifyMessage calls are expected, one for each entry sharing id "1".
        PowerMockito.verifyPrivate(threadMonitorSpy, times(2)).invoke("sendNotifyMessage", anyObject(),
                anyString());
        monitorMgrSpy.terminateMonitor();
    }

    private void createProductPropertyFile() throws IOException {
        Properties pro = null;
        try {
            // Creates the directory chain before the file is written inside it.
            file = new File("/opt/sysavio/cms/");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File("/opt/sysavio/cms/" + "/product.properties");
            pro = new Properties();
            pro.put("product.version", "5.0.0.7");
            // The stream is closed in the finally block even if store throws.
            FileOutputStream out = new FileOutputStream(file);
            try {
                pro.store(out, "");
            } finally {
                out.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeProductPropertyFile(){
        // Deletes only if the file exists, so a test run that never wrote it does not fail here.
        if(file.exists()) file.delete();
    }

}
