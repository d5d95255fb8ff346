package com.sysavio.watchpoint.pmm.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.PmmTestServices;
import com.sysavio.watchpoint.pmm.title.TitleManager;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Workflow messages to the PMM message service (registered as the web services' start
 * registers it), handed to the handler PMMMessageHandlers.xml names: a derived file registered
 * on a title's asset (ACK, the file saved with its lookup key), and a NACK for an asset the title
 * does not have. Titles on PostgreSQL (schema pmm_test), index on an in-process node.
 */
public class PMMMessageJobTest {

    private static TitleManager titleManager;

    @BeforeClass
    public static void setUp() throws Exception {
        titleManager = PmmTestServices.start("pmm-message-test", 9358);
        ServiceUtil.addService(new PMMMessageService());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        ServiceUtil.removeService(PMMMessageService.class);
        PmmTestServices.stop();
    }

    private static WorkflowMessage send(WorkflowMessage request) throws Exception {
        IMessage in = new MessageImpl(new StringPayload(
            XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(request))));
        IMessage out = ServiceRegistry.getDefault().lookup(PMMMessageService.class).receive(in);
        return Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(out.getPayload().getContent()));
    }

    private static WorkflowMessage registerFile(long titleId, long assetId) {
        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("01PM01"), new MessageKeyImpl("wo-5"));
        request.putValue("titleId", String.valueOf(titleId));
        request.putValue("assetId", String.valueOf(assetId));
        request.putValue("fileURI", "/media/out/film_hd.ts");
        request.putValue("lookupKey", "HD");
        request.putValue("fileSize", "1048576");
        return request;
    }

    @Test
    public void derivedFileIsRegisteredOnTheAsset() throws Exception {
        Title title = PmmTestServices.plannedTitle("Derived film");
        Asset item = title.getAssets("TITLE").get(0);

        WorkflowMessage ack = send(registerFile(title.getId(), item.getId()));
        assertEquals(WorkflowMessage.MessageType.ack, ack.getType());
        assertEquals("SUCCESS", ack.getValue("result"));

        Asset saved = titleManager.get(title.getId()).getAsset(item.getId());
        File file = titleManager.getFileWithLookupKey(saved, "HD");
        assertNotNull(file);
        assertEquals(FileType.DERIVED, file.getFileType());

        WorkflowMessage nack = send(registerFile(title.getId(), -1L));
        assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
        // the handler's refusal, out of its transaction (which rolls back and passes a checked
        // exception on as its cause)
        assertTrue(nack.getValue("error-message"), nack.getValue("error-message").contains("Did not get an item object for a given assetId."));
    }
}
