/*
 * The notification server is started once for the whole class and the plug-in is loaded once, so
 * both tests post to the same server and its list of received notifications grows across tests.
 */
package com.mirovio.cms.device.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ecms.EcmsServer;

/**
 * The notification plug-in (product/workflow/plugins/com.mirovio.cms.device.notification)
 * is loaded as the workflow server loads it; a work order's status message goes through the
 * routing service to its dispatcher, which POSTs the notification to the ECMS stand-in named by
 * the resource's connection string.
 */
public class EcmsNotificationTest {

	private static EcmsServer ecms;

	@BeforeClass
	public static void start() throws Exception {
		ecms = new EcmsServer("/ecms/api/notifications");
		ecms.start();
		WorkflowPluginHost.load("product/workflow/plugins/com.mirovio.cms.device.notification");
	}

	@AfterClass
	public static void stop() {
		ecms.stop();
	}

	/**
	 * Builds a status message with every value except a failure reason, so "failed" is enough to
	 * make the message incomplete.
	 */
	private static WorkflowMessage notification(String status) {
		WorkflowMessage m = new WorkflowMessage(new MessageUIDImpl("01NT01"));
		m.putValue("identifier", "MOVIE0042");
		m.putValue("titleId", "42");
		m.putValue("operation", "ingest");
		m.putValue("status", status);
		m.putValue("timestamp", "2026-12-17 06:00:00:000");
		return m;
	}

	@Test
	public void postsTheStatusWithTheTitleLinksToEcms() throws Exception {
		// The server's URL is passed as the resource's connection string, which is where the
		// dispatcher posts.
		WorkflowMessage ack = WorkflowPluginHost.send(notification("completed"), ecms.getUrl());
		assertEquals(WorkflowMessage.MessageType.ack, ack.getType());
		// The ack carries the notification server's answer body as its result.
		assertEquals("{\"id\":1}", ack.getValue("result"));

		JsonNode body = new ObjectMapper().readTree(ecms.getNotifications().get(0));
		assertEquals("MOVIE0042", body.get("identifier").asText());
		assertEquals("completed", body.get("status").asText());
		// The link is expected to end in the message's titleId, 42.
		assertEquals("https://localhost:8443/services/titles/42", body.get("titleDetailsHref").asText());
		// The message's timestamp uses a space and a millisecond part after a colon; the posted
		// body is expected to hold it in ISO form, with a T between date and time.
		assertTrue(body.get("timestamp").asText().startsWith("2026-12-17T"));
	}

	@Test
	public void aFailedStatusWithoutItsReasonIsRefusedBeforeAnythingIsSent() throws Exception {
		// Counting first, instead of expecting an empty list, keeps the check true whatever order
		// the tests run in.
		int before = ecms.getNotifications().size();
		WorkflowMessage nack = WorkflowPluginHost.send(notification("failed"), ecms.getUrl());
		assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
		assertEquals(before, ecms.getNotifications().size());
	}
}
