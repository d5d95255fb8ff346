/*
 * Checks that the Listen action, run on a token standing on an automatic task node, delivers a
 * MessageListenEvent to colleagues of the shared DefaultMediator singleton. The node is configured
 * by reading an XML element through a jPDL reader that points at the template. The process is
 * created with only titleId set, and a test colleague collects the events in a bounded queue that
 * the test thread polls. The colleague is unregistered in finally, so later tests on the same
 * mediator do not feed this queue.
 */
package com.sysavio.workflow.exe.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.core.AutomaticTaskNode;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.driver.event.MessageListenEvent;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.dom4j.DocumentHelper;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.jpdl.xml.JpdlXmlReader;
import org.junit.Test;

public class ListenTest {

	/**
	 * An automatic task node read from its template element makes Listen register the token for
	 * the node's message, with the correlated process variables as message parameters.
	 */
	@Test
	public void listenRegistersTheTokenForTheNodesMessageWithCorrelatedValues() throws Exception {
		final WorkflowTemplate template = new WorkflowTemplate("transcode");
		AutomaticTaskNode node = new AutomaticTaskNode();
		node.setName("wait for transcoder");
		template.addNode(node);
		// The first correlation maps variable titleId to parameter title. The second has no
		// parameter attribute, and the expected map below shows it keeps the variable name jobId
		// as its parameter name.
		node.read(DocumentHelper.parseText("<task-node name='wait for transcoder' message='TC0002'>"
				+ "<correlation variable='titleId' parameter='title'/><correlation variable='jobId'/></task-node>")
				.getRootElement(), new JpdlXmlReader(new StringReader("<process-definition/>")) {
					private static final long serialVersionUID = 1L;
					{
						// The instance initializer points the reader's processDefinition at the
						// template before node.read uses the reader, because the parsed text
						// supplies only an empty process-definition.
						processDefinition = template;
					}
				});

		WorkflowProcess process = new WorkflowProcess(template, "create-1",
				Collections.<String, Object>singletonMap("titleId", "42"), null, null);
		// The token is placed on the node directly, without running the process, so Listen finds
		// the automatic task node from the token alone.
		process.getRootToken().setNode(node);

		// Capacity four: add throws IllegalStateException if more events arrive before the poll
		// drains them.
		final BlockingQueue<WorkflowEvent> events = new ArrayBlockingQueue<WorkflowEvent>(4);
		IColleague colleague = new IColleague() {
			public String getColleagueName() {
				return "test";
			}

			public ColleaguePriority getColleaguePriority() {
				return ColleaguePriority.NORMAL;
			}

			public void receive(WorkflowEvent event) {
				events.add(event);
			}
		};
		DefaultMediator.getInstance().register(colleague);
		try {
			new Listen().execute(new ExecutionContext(process.getRootToken()));
			// poll returns null after five seconds with no event, and the instanceof check then
			// fails with "null" as its message.
			WorkflowEvent event = events.poll(5, TimeUnit.SECONDS);
			assertTrue(String.valueOf(event), event instanceof MessageListenEvent);
			MessageListenEvent listen = (MessageListenEvent) event;
			assertEquals("TC0002", listen.getUid());
			assertEquals(process.getRootToken(), listen.getToken());
			Map<String, Object> expected = new HashMap<String, Object>();
			expected.put("title", "42");
			// jobId has no value in the process, so its parameter must be present with a null
			// value. Map equality fails if the key is absent.
			expected.put("jobId", null);
			assertEquals(expected, listen.getParameters());
		} finally {
			DefaultMediator.getInstance().unregister(colleague);
		}
	}
}
