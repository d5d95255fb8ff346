package com.ericsson.cms.devices.webservices;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.message.WorkflowMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * The content management service: a workflow message posted to
 * /cms/resource/services/CMAdaptorService (web.xml's Axis servlet with the built WEB-INF:
 * server-config.wsdd and ContentMgmtMessageHandlers.xml) reaches the handler its UID maps to, which
 * answers ACK with its result, or NACK when the request is wrong or the UID is not mapped.
 * ContentTraffickingAdaptorService relays the message to the PMM message service that web.xml's
 * LifeCycleListener registers, whose handler answers.
 */
public class ContentMgmtDispatcherJobTest {

    private static DeviceServicesHost host;

    @BeforeClass
    public static void start() throws Exception {
        // as the host does: JNDI with the transaction manager the @Transactional handlers join
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        host = new DeviceServicesHost();
    }

    @AfterClass
    public static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void theMappedHandlerAnswersAckWithItsResult() throws Exception {
        WorkflowMessage request = request("01CM51");
        request.putValue("titleId", "42");
        WorkflowMessage answer = host.post(request, "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.ack, answer.getType());
        assertEquals("01CM51", answer.getMessageUID().getUID());
        assertEquals("/portal/#Content.Search?action=CORRECT&titleId=42", answer.getValue("urlToFixTitle"));
    }

    @Test
    public void aRequestTheHandlerRefusesAndAnUnmappedUidAreAnsweredNack() throws Exception {
        WorkflowMessage refused = host.post(request("01CM51"), "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, refused.getType());
        assertTrue(refused.getValue("error-message"), refused.getValue("error-message").contains("titleId"));

        WorkflowMessage unmapped = host.post(request("01CM99"), "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, unmapped.getType());
        assertEquals("Invalid messageUID: 01CM99", unmapped.getValue("error-message"));
    }

    @Test
    public void contentTraffickingIsAnsweredByThePmmMessageServiceHandler() throws Exception {
        WorkflowMessage answer = host.post(request("01PM03"), "ContentTraffickingAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        assertEquals("01PM03", answer.getMessageUID().getUID());
        // the PMM service's own NACK (with its error code): the update-title handler wants the metadata file
        assertEquals("ERR-001", answer.getValue("error-code"));
        assertTrue(answer.getValue("error-message"), answer.getValue("error-message").contains("filePath"));
    }
}
