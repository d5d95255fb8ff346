/*
 * Runs the inherited failure-event test again against a listener spy set up the same way, and also
 * checks that the title distribution-status property is removed once. Its setUp replaces the
 * parent's, so it rebuilds every stub, but unlike the parent it does not redirect new listener
 * construction to the spy. The class carries @Ignore, so JUnit skips it.
 */
package com.ericsson.cms.workorder.status.listener;

import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PrepareForTest;

@Ignore
@PrepareForTest({ WorkorderSyncListener.class})
public class OfferTitleWorkorderSyncNotifierTest extends WorkorderSyncListenerTest{

    @Override
    @Before
    public void setUp() throws Exception {
        PowerMockito.doReturn(WorkflowProcessEventType.STOPPED).when(testEvent, "getType");
        spy = PowerMockito.spy(new WorkorderSyncListener());
        PowerMockito.doReturn(dummyParentTokenId).when(contextInstance,"getVariable", VARIABLE_PARENT_TOKEN_IDS);
        PowerMockito.doReturn(process).when(testEvent, "getProcess");
        PowerMockito.doReturn(template).when(process, "getProcessDefinition");
        PowerMockito.doReturn(contextInstance).when(process, "getContextInstance");
        PowerMockito.doReturn(dummyTitleId).when(contextInstance, "getVariable", TITLE_ID);

        
        PowerMockito.doReturn(dummyParentTokenIdsFromTitleProp)
        .when(spy, "getParentTokenIdsFromTitleProperties", dummyTitleId, PARENT_TOKEN_IDS);
        
        //Mock void methods
        PowerMockito.doNothing().when(spy,"notifyWaitingNode", Matchers.any(String.class), Matchers.any(String.class));
        // The failure path is verified below to call removeTitleProperty with this status key, and
        // stubbing it here keeps the real removal from running.
        PowerMockito.doNothing().when(spy,"removeTitleProperty", dummyTitleId, TITLE_DISTRIBUTION_STATUS);
        PowerMockito.doNothing().when(spy,"removeTitleProperty", dummyTitleId, PARENT_TOKEN_IDS);
    }

    @Override
    @Test
    public void testReceiveFailureEvent() throws Exception
    {
        super.testReceiveFailureEvent();
        // This check runs after the parent's checks, which have already slept and then verified
        // the parent-token removal and four notifications.
        PowerMockito.verifyPrivate(spy, Mockito.times(1)).invoke("removeTitleProperty", dummyTitleId, TITLE_DISTRIBUTION_STATUS);
    }
}
