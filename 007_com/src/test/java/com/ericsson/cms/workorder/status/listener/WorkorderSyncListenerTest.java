/*
 * Tests how the workflow listener handles process stop and failure events by running it as a
 * PowerMock spy with its collaborators and private helpers stubbed. setUp chains the mocks so the
 * event yields a process, the process yields its template and context instance, and the context
 * supplies fixed title and parent-token values. The private helpers that read or remove title
 * properties or notify waiting nodes are replaced, so each test only counts how often they are
 * invoked. Both tests sleep before verifying, and @Ignore skips the whole class.
 */
package com.ericsson.cms.workorder.status.listener;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import org.jbpm.context.exe.ContextInstance;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

@RunWith(PowerMockRunner.class)
@PrepareForTest({ WorkorderSyncListener.class})
@Ignore
public class WorkorderSyncListenerTest {

    @Mock
    protected WorkflowProcessEvent testEvent;
    @Mock
    protected WorkflowProcess process;
    @Mock
    protected WorkflowTemplate template;
    @Mock
    protected ContextInstance contextInstance;

    protected String dummyTitleId = "10";
    protected String dummyParentTokenId = "22";
    // Three comma-separated ids, returned as the title's stored parent tokens.
    protected String dummyParentTokenIdsFromTitleProp = "1,2,4";
    protected static final String TITLE_ID = "titleId";
    protected static final String PARENT_TOKEN_IDS = "ParentTokens";
    // The trailing space is part of the key, so the stub and the verification only match a call
    // that passes this exact string.
    protected static final String TITLE_DISTRIBUTION_STATUS = "DIST_IN_PROGRESS ";
    protected static final String VARIABLE_PARENT_TOKEN_IDS = "_parent_tokens";

    protected WorkorderSyncListener spy;
    
    @Before
    public void setUp() throws Exception {
        spy = PowerMockito.spy(new WorkorderSyncListener());
        PowerMockito.doReturn(dummyParentTokenId).when(contextInstance,"getVariable", VARIABLE_PARENT_TOKEN_IDS);
        PowerMockito.doReturn(WorkflowProcessEventType.STOPPED).when(testEvent, "getType");
        PowerMockito.doReturn(process).when(testEvent, "getProcess");
        PowerMockito.doReturn(template).when(process, "getProcessDefinition");
        PowerMockito.doReturn(contextInstance).when(process, "getContextInstance");
        PowerMockito.doReturn(dummyTitleId).when(contextInstance, "getVariable", TITLE_ID);

        // Any new WorkorderSyncListener() created inside the prepared class returns this same spy,
        // so listeners that the code under test creates are counted by the same verifications.
        PowerMockito.whenNew(WorkorderSyncListener.class).withNoArguments().thenReturn(spy);
        
        // Using doReturn on the spy sets up the stub without calling the real private method. The
        // arguments must match exactly for the stub to apply.
        PowerMockito.doReturn(dummyParentTokenIdsFromTitleProp)
        .when(spy, "getParentTokenIdsFromTitleProperties", dummyTitleId, PARENT_TOKEN_IDS);
        
        //Mock void methods
        PowerMockito.doNothing().when(spy,"notifyWaitingNode", Matchers.any(String.class), Matchers.any(String.class));
        PowerMockito.doNothing().when(spy,"removeTitleProperty", dummyTitleId, TITLE_DISTRIBUTION_STATUS);
        PowerMockito.doNothing().when(spy,"removeTitleProperty", dummyTitleId, PARENT_TOKEN_IDS);
    }
    
    @Test
    public void testReceiveStoppedEvent()
    {
        spy.receive(testEvent);
        try{
        Thread.currentThread();
        // The wait leaves time for asynchronous event handling before the checks run. Exceptions,
        // including failed checks, are printed and then fail the test.
        Thread.sleep(5000);
        PowerMockito.verifyPrivate(spy, Mockito.times(1)).invoke("notifyWaitingNode", Matchers.any(String.class), Matchers.any(String.class));
        }catch(Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    @Test
    public void testReceiveFailureEvent() throws Exception
    {
        // Replaces the STOPPED type set in setUp, so receive takes the failure path.
        PowerMockito.doReturn(WorkflowProcessEventType.FAILED).when(testEvent, "getType");
        spy.receive(testEvent);
        try{
            Thread.currentThread();
            Thread.sleep(5000);
            PowerMockito.verifyPrivate(spy, Mockito.times(1)).invoke("removeTitleProperty", dummyTitleId, PARENT_TOKEN_IDS);
            // Four notifications are expected for a failure, against one for a stopped event.
            PowerMockito.verifyPrivate(spy, Mockito.times(4)).invoke("notifyWaitingNode", Matchers.any(String.class), Matchers.any(String.class));
            }catch(Exception e)
            {
                e.printStackTrace();
            }
    }
}
