/*
 * Builds a DefaultAdaptor with one processor configuration for message UID T1, whose dispatcher
 * class is EchoDispatcher, then sends WPCL-converted messages through transmit and converts the
 * response back. EchoDispatcher picks its reply from the value under "v", so each test chooses the
 * outcome by that value. The outcomes are an ack, a nack, or a dispatcher failure that surfaces as
 * AdaptorException with the dispatcher's exception as its cause. A message with an unconfigured
 * UID is rejected with AdaptorRuntimeException instead. Each test builds its own adaptor, so the
 * tests share no state.
 */
package com.sysavio.workflow.adaptor.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.AdaptorRuntimeException;
import com.sysavio.workflow.adaptor.conf.DispatcherConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.conf.HandlerConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.conf.MessageProcessorConfigurationImpl;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.util.Collections;

import org.junit.Test;

public class DefaultAdaptorTest {

	/** Acks "ok" requests, nacks others, fails on "fail". */
	public static class EchoDispatcher extends AbstractDispatcher {
		public EchoDispatcher(IDispatcherConfiguration conf, IDestination destination) {
			super(conf, destination);
		}

		/**
		 * Converts the incoming message to a WorkflowMessage, reads "v", and builds an ack or nack
		 * from the request, converted back to the dispatcher's message form. DispatcherException
		 * is rethrown unchanged so its "device down" text stays the cause's message; any other
		 * exception, such as a conversion failure, is wrapped.
		 */
		public IMessage send(IMessage message) throws DispatcherException {
			try {
				WorkflowMessage request = new WPCLConverter().convert(message);
				String v = request.getValue("v");
				if ("fail".equals(v)) {
					throw new DispatcherException("device down");
				}
				WorkflowMessage reply = "ok".equals(v) ? WorkflowMessageFactory.createAckMessage(request)
					: WorkflowMessageFactory.createNackMessage(request);
				return new WPCLConverter().convert(reply);
			} catch (DispatcherException e) {
				throw e;
			} catch (Exception e) {
				throw new DispatcherException(e);
			}
		}
	}

	private DefaultAdaptor adaptor() {
		// The dispatcher is given only by its class name under CLASS_NAME; the asserted acks and
		// nacks can only come from EchoDispatcher, so the adaptor must create one from this name.
		DispatcherConfigurationImpl d = new DispatcherConfigurationImpl("T1", getClass().getClassLoader());
		d.addParameter(DispatcherParameter.CLASS_NAME.toString(), EchoDispatcher.class.getName());
		DefaultAdaptor adaptor = new DefaultAdaptor();
		// The configuration is keyed by UID T1 only, so a message with any other UID finds no
		// entry; EchoDispatcher's send never uses the single HTTP destination.
		adaptor.addConfiguration(new MessageUIDImpl("T1"), new MessageProcessorConfigurationImpl(
			new HandlerConfigurationImpl("T1", getClass().getClassLoader()), d,
			Collections.<IDestination>singletonList(new HTTPDevice("http://localhost:1/dev"))));
		return adaptor;
	}

	private WorkflowMessage send(DefaultAdaptor adaptor, String uid, String v) throws Exception {
		WorkflowMessage m = new WorkflowMessage(new MessageUIDImpl(uid));
		m.putValue("v", v);
		// The message is converted in both directions: into WPCL for the adaptor request, and from
		// the response back to a WorkflowMessage so its type can be read.
		IAdaptorResponse r = adaptor.transmit(new AdaptorRequestImpl(new WPCLConverter().convert(m)));
		return new WPCLConverter().convert(r.getMessage());
	}

	@Test
	public void configuredDispatcherAnswersAckOrNack() throws Exception {
		DefaultAdaptor adaptor = adaptor();
		assertEquals(WorkflowMessage.MessageType.ack, send(adaptor, "T1", "ok").getType());
		assertEquals(WorkflowMessage.MessageType.nack, send(adaptor, "T1", "no").getType());
	}

	@Test
	public void dispatcherFailureAndUnknownUidAreErrors() throws Exception {
		DefaultAdaptor adaptor = adaptor();
		try {
			send(adaptor, "T1", "fail");
			fail();
		} catch (AdaptorException e) {
			// The adaptor reports the dispatcher's checked exception as the cause of an
			// AdaptorException, so the original message is one getCause away.
			assertEquals("device down", e.getCause().getMessage());
		}
		try {
			send(adaptor, "T9", "ok");
			fail();
		} catch (AdaptorRuntimeException e) {
			// T9 has no configuration; this case is an unchecked AdaptorRuntimeException, not the
			// checked AdaptorException of a dispatcher failure.
			assertEquals("Unknown message [T9]", e.getMessage());
		}
	}
}
