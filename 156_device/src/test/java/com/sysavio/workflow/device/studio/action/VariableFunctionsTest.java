/*
 * The plug-in is loaded once for the class. Each test builds a message from a UID constant, sets
 * its named values, and sends it to the device URL through WorkflowPluginHost. It then checks the
 * reply's type and output values. Lists are passed as ArrayList and come back under newlist, so
 * the first test feeds the add reply's list straight into the delete message.
 */
package com.sysavio.workflow.device.studio.action;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The studio variable functions' plug-in (product/workflow/plugins/
 * com.sysavio.workflow.device.studio) is loaded as the workflow server loads it, its own adaptor
 * registered; messages go through the routing service to that adaptor.
 */
public class VariableFunctionsTest {

	/**
	 * Destination URL given to every send.
	 */
	private static final String DEVICE = "http://localhost/studio";

	@BeforeClass
	public static void loadPlugin() throws Exception {
		// Runs once before any test. The path is relative to the working directory.
		WorkflowPluginHost.load("product/workflow/plugins/com.sysavio.workflow.device.studio");
	}

	@Test
	public void addsToAListAndDeletesFromIt() throws Exception {
		WorkflowMessage add = new WorkflowMessage(new MessageUIDImpl(Constants.ADD_STRING_TO_LIST));
		add.putValue("list", new ArrayList<String>(Arrays.asList("movie-1", "trailer-2")));
		add.putValue("string", "poster-3");
		WorkflowMessage added = WorkflowPluginHost.send(add, DEVICE);
		assertEquals(WorkflowMessage.MessageType.ack, added.getType());
		// The string is appended at the end, so two items become three.
		assertEquals(Arrays.asList("movie-1", "trailer-2", "poster-3"), added.getParameterValue("newlist"));

		WorkflowMessage delete = new WorkflowMessage(new MessageUIDImpl(Constants.DELETE_STRING_FROM_LIST));
		delete.putValue("list", added.getParameterValue("newlist"));
		// Removes the matching item: movie-1, trailer-2, poster-3 becomes movie-1, poster-3.
		delete.putValue("string", "trailer-2");
		assertEquals(Arrays.asList("movie-1", "poster-3"),
			WorkflowPluginHost.send(delete, DEVICE).getParameterValue("newlist"));
	}

	@Test
	public void aStringIsSplitIntoAMapByTheDefaultDelimiters() throws Exception {
		WorkflowMessage toMap = new WorkflowMessage(new MessageUIDImpl(Constants.CONVERT_STRING_TO_MAP));
		// The test expects ; to separate pairs and : to separate key from value, with the trailing
		// ; adding no pair. The result is keys movie and poster and values 1 and 2, in order.
		toMap.putValue("string", "movie:1;poster:2;");
		WorkflowMessage map = WorkflowPluginHost.send(toMap, DEVICE);
		assertEquals(WorkflowMessage.MessageType.ack, map.getType());
		assertEquals(Arrays.asList("movie", "poster"), map.getParameterValue("keylist"));
		assertEquals(Arrays.asList("1", "2"), map.getParameterValue("valuelist"));
	}

	@Test
	public void aBadPatternIsANack() throws Exception {
		WorkflowMessage contains = new WorkflowMessage(new MessageUIDImpl(Constants.LIST_CONTAINS));
		contains.putValue("list", new ArrayList<String>(Arrays.asList("a")));
		// "([" is not a valid regular expression. The expected reply is a nack rather than a
		// thrown exception.
		contains.putValue("string", "([");
		assertEquals(WorkflowMessage.MessageType.nack, WorkflowPluginHost.send(contains, DEVICE).getType());
	}
}
