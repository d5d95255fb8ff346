package com.sysavio.workflow.device.utilities;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The utility steps' plug-in (product/workflow/plugins/com.sysavio.workflow.device.utilities)
 * is loaded as the workflow server loads it; its messages go through the routing service to the
 * dispatchers its message configurations name.
 */
public class UtilityStepsTest {

	private static final String DEVICE = "http://localhost/utilities";

	@BeforeClass
	public static void loadPlugin() throws Exception {
		WorkflowPluginHost.load("product/workflow/plugins/com.sysavio.workflow.device.utilities");
	}

	private static WorkflowMessage message(String uid) {
		return new WorkflowMessage(new MessageUIDImpl(uid));
	}

	@Test
	public void splitsAStringThenCountsAndJoinsTheList() throws Exception {
		WorkflowMessage split = message("01UT03");
		split.putValue("string", " a, b ,c,,");
		WorkflowMessage listed = WorkflowPluginHost.send(split, DEVICE);
		assertEquals(WorkflowMessage.MessageType.ack, listed.getType());
		@SuppressWarnings("unchecked")
		List<String> list = (List<String>) listed.getParameterValue("list");
		assertEquals(Arrays.asList("a", "b", "c"), list);

		WorkflowMessage size = message("01UT04");
		size.putValue("list", list);
		assertEquals("3", WorkflowPluginHost.send(size, DEVICE).getValue("size"));

		WorkflowMessage join = message("01UT07");
		join.putValue("list", list);
		join.putValue("delimiter", ";");
		assertEquals("a;b;c", WorkflowPluginHost.send(join, DEVICE).getValue("strResult"));
	}

	@Test
	public void abortAnswersNackWithTheGivenReasonAndAMissingParameterIsANack() throws Exception {
		WorkflowMessage abort = message("01UT01");
		abort.putValue("errorMessage", "stopped by the template");
		WorkflowMessage nack = WorkflowPluginHost.send(abort, DEVICE);
		assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
		assertEquals("stopped by the template", nack.getValue("error-message"));

		WorkflowMessage relative = message("01UT09");
		relative.putValue("currentPath", "/a/b");
		assertEquals(WorkflowMessage.MessageType.nack, WorkflowPluginHost.send(relative, DEVICE).getType());
	}

	@Test
	public void preferencesAreReadForTheKeysGivenOnly() throws Exception {
		File preferences = new File(Files.createTempDirectory("product").toFile(), "workflow/preferences");
		preferences.mkdirs();
		Properties system = new Properties();
		system.setProperty("ingest.provider", "example.com");
		try (OutputStream out = new FileOutputStream(new File(preferences, "system.xml"))) {
			system.storeToXML(out, null);
		}
		System.setProperty("com.sysavio.cms.product.dir", preferences.getParentFile().getParent());
		try {
			WorkflowMessage get = message("01UT13");
			get.putValue("key1", "ingest.provider");
			WorkflowMessage reply = WorkflowPluginHost.send(get, DEVICE);
			assertEquals(WorkflowMessage.MessageType.ack, reply.getType());
			assertEquals("example.com", reply.getValue("value1"));
		} finally {
			System.setProperty("com.sysavio.cms.product.dir", "product");
		}
	}

	@Test
	public void relativePathBetweenTwoFolders() throws Exception {
		WorkflowMessage relative = message("01UT09");
		relative.putValue("currentPath", "/nas/a/b");
		relative.putValue("destPath", "/nas/c");
		assertEquals("../../c", WorkflowPluginHost.send(relative, DEVICE).getValue("relativePath"));
	}
}
