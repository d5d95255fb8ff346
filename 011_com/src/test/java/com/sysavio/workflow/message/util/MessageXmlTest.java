/*
 * Exercises the message XML layer. WPCLConverter turns a WorkflowMessage into a generic IMessage
 * and back, Unmarshaller reads a parsed XML document, Marshaller writes one, and
 * WorkflowMessageFactory builds nack replies. Each test builds its own message, so the tests share
 * no state.
 */
package com.sysavio.workflow.message.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Arrays;

import org.junit.Test;

public class MessageXmlTest {

	@Test
	public void roundTripKeepsHeaderCommandAndParameters() throws Exception {
		// UID, key, origin and type are all set, so the round trip can check that each header
		// field comes back unchanged.
		WorkflowMessage m = new WorkflowMessage(new MessageUIDImpl("SM0103"), new MessageKeyImpl("42"),
			new MessageKeyImpl("7"), WorkflowMessage.MessageType.control);
		m.setSource(new HTTPDevice("http://localhost:8080/workflow", "wfs"));
		WPCLCommand cmd = new WPCLCommand("create");
		cmd.addParameter("_template", "ingest");
		m.setCommand(cmd);
		m.putValue("titleId", "12");
		// The list value must come back as an equal list, element for element, not as a string.
		m.putValue("ids", Arrays.asList("a", "b"));

		IMessage generic = new WPCLConverter().convert(m);
		WorkflowMessage back = new WPCLConverter().convert(generic);

		assertEquals("SM0103", back.getMessageUID().getUID());
		assertEquals("42", back.getKey().toString());
		assertEquals("7", back.getOrigin().toString());
		assertEquals(WorkflowMessage.MessageType.control, back.getType());
		assertEquals("create", back.getCommand().getName());
		assertEquals("ingest", back.getCommand().getParameterValue("_template"));
		assertEquals("12", back.getValue("titleId"));
		assertEquals(Arrays.asList("a", "b"), back.getParameterValue("ids"));
		// The cast assumes the source is rebuilt as an HTTPDevice; any other device type fails
		// here with ClassCastException.
		assertEquals("http://localhost:8080/workflow", ((HTTPDevice) back.getSource()).getUrl());
	}

	@Test
	public void readsTheMessageInsideASoapEnvelope() throws Exception {
		// The WFSMessage sits inside the SOAP Body and carries RequestKey, Type and UID but no
		// origin attribute, so the unmarshaller must find it below the envelope.
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
			+ "<WFSMessage RequestKey=\"374\" Type=\"ack\" UID=\"PM0111\"><MessageBody><ParameterList>"
			+ "<Parameter DataType=\"String\" Name=\"Status\"><Value>RUNNING</Value></Parameter>"
			+ "</ParameterList></MessageBody></WFSMessage></soapenv:Body></soapenv:Envelope>";
		WorkflowMessage m = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(soap));
		assertEquals(WorkflowMessage.MessageType.ack, m.getType());
		assertEquals("374", m.getKey().toString());
		assertEquals("RUNNING", m.getValue("Status"));
		// With no origin attribute in the XML, the origin is null rather than an empty key.
		assertNull(m.getOrigin());
	}

	@Test(expected = MarshalException.class)
	public void rejectsAMessageWithoutUid() throws Exception {
		// A Type without a UID must make unmarshal throw MarshalException.
		Unmarshaller.unmarshal(XMLDocumentUtility.loadXml("<WFSMessage Type=\"ack\"/>"));
	}

	@Test(expected = MarshalException.class)
	public void rejectsParametersOfOtherTypesThanStringIntegerBooleanAndList() throws Exception {
		WorkflowMessage m = new WorkflowMessage(new MessageUIDImpl("X"));
		// Double is not among the accepted parameter types, so marshal throws MarshalException
		// before any XML is produced.
		m.putValue("n", Double.valueOf(1.5));
		Marshaller.newMarshaller().marshal(m);
	}

	@Test
	public void nackAnswersTheRequestAndCarriesTheError() {
		WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("U1"), new MessageKeyImpl("5"),
			new MessageKeyImpl("9"), WorkflowMessage.MessageType.control);
		request.putValue("in", "x");
		// The nack copies UID, key and origin from the request. As the last assertion shows, it
		// does not copy the request's parameters.
		WorkflowMessage nack = WorkflowMessageFactory.createNackMessage(request);
		nack.setErrorMessage("boom");
		assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
		assertEquals(request.getMessageUID(), nack.getMessageUID());
		assertEquals("5", nack.getKey().toString());
		assertEquals("9", nack.getOrigin().toString());
		// setErrorMessage stores the text as the parameter named error-message, readable through
		// getValue.
		assertEquals("boom", nack.getValue("error-message"));
		assertTrue(nack.getParameterValue("in") == null);
	}
}
