/*
 * start sets the product directory property, starts the NAS host and loads the plug-in once for
 * the class. send builds a message from name/value pairs, sends it, and fails the test on any
 * reply that is not an ack. The test writes a small ADI file to a temporary directory and runs the
 * steps on its path in order. Because of that order, the 01GM04 write is what the last 01GM05 read
 * of Verb sees.
 */
package com.sysavio.workflow.device.generic.metadata;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.device.NasHost;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.contentserver.ContentServerFileManager;

/**
 * The generic metadata steps (product/workflow/plugins/com.sysavio.workflow.device.generic),
 * loaded as the workflow server loads them, on an ADI 1.1 file on the NAS (the content server's
 * file manager stand-in): its specification is found by its root element, fields are read and
 * written at the specification's XPaths and values read at XPaths the message gives.
 */
public class GenericMetadataJobTest {

    private static final String DEVICE = "http://localhost/generic";

    private static ContentServerFileManager contentServer;

    @BeforeClass
    public static void start() throws Exception {
        // Set before the host starts and the plug-in loads, so both can read it.
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        contentServer = NasHost.start();
        WorkflowPluginHost.load("product/workflow/plugins/com.sysavio.workflow.device.generic");
    }

    @AfterClass
    public static void stop() {
        contentServer.stop();
    }

    /**
     * nameValues alternates name and value. An odd count throws ArrayIndexOutOfBoundsException
     * when the loop reaches the last name.
     */
    private static WorkflowMessage send(String uid, String... nameValues) throws Exception {
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid));
        for (int i = 0; i < nameValues.length; i += 2) {
            message.putValue(nameValues[i], nameValues[i + 1]);
        }
        WorkflowMessage reply = WorkflowPluginHost.send(message, DEVICE);
        // The reply's error message is the assertion message, so a failed step shows why.
        assertEquals(reply.getErrorMessage(), WorkflowMessage.MessageType.ack, reply.getType());
        return reply;
    }

    @Test
    public void fieldsOfAnAdiFileAreReadAndWrittenBySpecification() throws Exception {
        File adi = new File(Files.createTempDirectory("nas").toFile(), "ADI.xml");
        // Verb starts empty. The later 01GM04 step is expected to write DELETE there.
        Files.write(adi.toPath(), ("<ADI><Metadata><AMS Asset_Class='package' Provider_ID='studio.com' Asset_ID='PKG0001'"
                + " Verb='' Version_Major='1' Version_Minor='0'/><App_Data Name='Type' Value='package'/></Metadata></ADI>")
                .getBytes(StandardCharsets.UTF_8));
        // A plain local file path is passed as the url value.
        String url = adi.getPath();

        // The file's root element selects the CL1_1 specification.
        assertEquals("CL1_1", send("01GM01", "url", url).getValue("specificationAlias"));
        assertEquals("studio.com", send("01GM02", "url", url).getValue("providerId"));
        // Writes DELETE at the specification's field, and the reply's result echoes the value
        // written.
        assertEquals("DELETE", send("01GM04", "url", url, "value", "DELETE").getValue("result"));
        // Two XPaths are read in one message, and value1 holds the first one's result.
        assertEquals("PKG0001", send("01GM05", "url", url, "xpath1", "/ADI/Metadata/AMS/@Asset_ID",
                "xpath2", "/ADI/Metadata/App_Data[@Name='Type']/@Value").getValue("value1"));
        // Read back after the write: Verb now holds DELETE, so the change reached the file.
        assertEquals("DELETE", send("01GM05", "url", url, "xpath1", "/ADI/Metadata/AMS/@Verb").getValue("value1"));
    }
}
