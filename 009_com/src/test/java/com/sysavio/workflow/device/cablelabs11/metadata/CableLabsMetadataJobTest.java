/*
 * Checks the CableLabs 1.1 plugin steps end to end on an ADI file. Each test writes that file into
 * a fresh temporary directory, then reads both the reply values and the file's bytes afterwards.
 * The NAS and the plugin are set up once for the whole class and stopped after the last test.
 * Every step call goes through send, which fails the test unless the reply is an ack. Rejected
 * input also comes back as an ack, carrying an error-message value.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * The CableLabs 1.1 ADI steps (product/workflow/plugins/com.sysavio.workflow.device.cablelabs11),
 * loaded as the workflow server loads them, edit an ADI file on the NAS (the content server's file
 * manager stand-in): the asset ids are prefixed, the product read, the preview asset removed, the DTD written beside it.
 */
public class CableLabsMetadataJobTest {

    private static final String DEVICE = "http://localhost/cablelabs11";

    /**
     * Four nested AMS records of class package, title, movie and preview, each with a 20-character
     * Asset_ID and product MOD; the attributes are single-quoted, so double quotes in the file
     * later show it was written back.
     */
    private static final String ADI = "<ADI><Metadata><AMS Asset_Class='package' Asset_ID='ABCD0000000000000001' Product='MOD'/></Metadata>"
            + "<Asset><Metadata><AMS Asset_Class='title' Asset_ID='ABCT0000000000000001' Product='MOD'/></Metadata>"
            + "<Asset><Metadata><AMS Asset_Class='movie' Asset_ID='ABCM0000000000000001' Product='MOD'/></Metadata></Asset>"
            + "<Asset><Metadata><AMS Asset_Class='preview' Asset_ID='ABCP0000000000000001' Product='MOD'/></Metadata></Asset>"
            + "</Asset></ADI>";

    private static ContentServerFileManager contentServer;

    @BeforeClass
    public static void start() throws Exception {
        contentServer = NasHost.start();
        WorkflowPluginHost.load("product/workflow/plugins/com.sysavio.workflow.device.cablelabs11");
    }

    @AfterClass
    public static void stop() {
        contentServer.stop();
    }

    private static WorkflowMessage send(String uid, String... nameValues) throws Exception {
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid));
        // Arguments come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < nameValues.length; i += 2) {
            message.putValue(nameValues[i], nameValues[i + 1]);
        }
        WorkflowMessage reply = WorkflowPluginHost.send(message, DEVICE);
        // The reply's error message is the assertion text, so a failed step shows its reason.
        assertEquals(reply.getErrorMessage(), WorkflowMessage.MessageType.ack, reply.getType());
        return reply;
    }

    @Test
    public void adiFileIsEditedOnTheNas() throws Exception {
        File adi = new File(Files.createTempDirectory("nas").toFile(), "ADI.xml");
        Files.write(adi.toPath(), ADI.getBytes(StandardCharsets.UTF_8));

        // PRE overwrites the first three characters and keeps the length: ABCD0000000000000001
        // becomes PRED0000000000000001.
        assertEquals("PRED0000000000000001", send("01CL05", "url", adi.getPath(), "prefix", "PRE").getValue("packageAssetId"));
        assertEquals("MOD", send("01CL01", "url", adi.getPath()).getValue("product"));
        send("01CL08", "url", adi.getPath());

        String edited = new String(Files.readAllBytes(adi.toPath()), StandardCharsets.UTF_8);
        // The movie id, ABCM0000000000000001 before, shows that nested asset ids are prefixed too.
        assertTrue(edited, edited.contains("Asset_ID=\"PREM0000000000000001\""));
        assertFalse("the preview asset is still there", edited.contains("preview"));

        // Given the directory rather than the file path, and expected to write ADI.DTD into it.
        send("01CL11", "path", adi.getParent());
        assertTrue("no DTD beside the ADI file", new File(adi.getParentFile(), "ADI.DTD").isFile());
    }

    @Test
    public void tooLongAPrefixLeavesTheFileAsItWas() throws Exception {
        File adi = new File(Files.createTempDirectory("nas").toFile(), "ADI.xml");
        Files.write(adi.toPath(), ADI.getBytes(StandardCharsets.UTF_8));

        WorkflowMessage reply = send("01CL05", "url", adi.getPath(), "prefix", "PREFIX");
        // PREFIX has six characters, over the limit of four, so the step replies with the error
        // and the file keeps its exact bytes.
        assertEquals("Prefix cannot be longer than 4 characters", reply.getValue("error-message"));
        assertEquals(ADI, new String(Files.readAllBytes(adi.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aPackageIdOfFourCharactersIsNotPrefixed() throws Exception {
        // The package id is cut to four characters, which is refused even though PRE is shorter;
        // no packageAssetId comes back and the file is not rewritten.
        String adiText = ADI.replace("ABCD0000000000000001", "ABCD");
        File adi = new File(Files.createTempDirectory("nas").toFile(), "ADI.xml");
        Files.write(adi.toPath(), adiText.getBytes(StandardCharsets.UTF_8));

        WorkflowMessage reply = send("01CL05", "url", adi.getPath(), "prefix", "PRE");
        assertEquals("Asset id cannot be prefixed as it is empty or less then 4 characters", reply.getValue("error-message"));
        assertEquals(null, reply.getValue("packageAssetId"));
        assertEquals(adiText, new String(Files.readAllBytes(adi.toPath()), StandardCharsets.UTF_8));
    }
}
