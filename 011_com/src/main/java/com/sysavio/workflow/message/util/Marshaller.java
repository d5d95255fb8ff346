/*
 * Builds a fresh DOM document for one WorkflowMessage. Header values become attributes of the root
 * element, and the source and response devices become child elements. The command becomes a
 * Command element with string parameters, and the payload becomes typed Parameter elements under
 * MessageBody/ParameterList. Unmarshaller reads the same layout back, but every scalar comes back
 * as text.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDevice;
import com.sysavio.workflow.comm.TCPDevice;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a workflow message as an XML document (format in {@link MessageXml}).
 */
public class Marshaller {

	protected Marshaller() {
	}

	public static Marshaller newMarshaller() {
		return new Marshaller();
	}

	/**
	 * The UID is the one required header. Key, origin and type are written only when present, so a
	 * message without them yields a root with the UID attribute alone.
	 */
	public Document marshal(WorkflowMessage message) throws MarshalException {
		if (message == null || message.getMessageUID() == null) {
			throw new MarshalException("A message with a UID is required");
		}
		Document doc = XMLDocumentUtility.newDocument();
		Element root = doc.createElement(MessageXml.MESSAGE);
		doc.appendChild(root);
		if (message.getKey() != null && message.getKey().getKey() != null) {
			root.setAttribute(MessageXml.KEY, message.getKey().getKey());
		}
		if (message.getOrigin() != null && message.getOrigin().getKey() != null) {
			root.setAttribute(MessageXml.ORIGIN, message.getOrigin().getKey());
		}
		if (message.getType() != null) {
			root.setAttribute(MessageXml.TYPE, message.getType().name());
		}
		root.setAttribute(MessageXml.UID, message.getMessageUID().getUID());
		addDevice(root, MessageXml.SOURCE, message.getSource());
		addDevice(root, MessageXml.RESPONSE_DESTINATION, message.getResponseDestination());
		WPCLCommand command = message.getCommand();
		if (command != null) {
			Element c = doc.createElement(MessageXml.COMMAND);
			c.setAttribute(MessageXml.NAME, command.getName());
			for (Map.Entry<String, String> e : command.getParameters().entrySet()) {
				c.appendChild(parameter(doc, e.getKey(), e.getValue()));
			}
			root.appendChild(c);
		}
		// The body and its parameter list are written even when there is no payload, which gives
		// an empty ParameterList.
		Element body = doc.createElement(MessageXml.BODY);
		Element list = doc.createElement(MessageXml.PARAMETER_LIST);
		body.appendChild(list);
		root.appendChild(body);
		if (message.getPayload() != null) {
			for (Map.Entry<String, Object> e : message.getPayload().getAll().entrySet()) {
				list.appendChild(parameter(doc, e.getKey(), e.getValue()));
			}
		}
		return doc;
	}

	/**
	 * An HTTP device is written as its URL, and a TCP device as IP and port joined by a colon,
	 * e.g. host h and port 8080 give "h:8080". Any other kind of device adds no element, just as
	 * null does.
	 */
	private static void addDevice(Element root, String name, IDevice device) {
		if (device == null) {
			return;
		}
		String connection;
		if (device instanceof HTTPDevice) {
			connection = ((HTTPDevice) device).getUrl();
		} else if (device instanceof TCPDevice) {
			connection = ((TCPDevice) device).getIP() + ":" + ((TCPDevice) device).getPort();
		} else {
			return;
		}
		Element e = root.getOwnerDocument().createElement(name);
		e.setAttribute(MessageXml.CONNECTION_STRING, connection);
		if (device.getName() != null) {
			e.setAttribute(MessageXml.NAME, device.getName());
		}
		root.appendChild(e);
	}

	/**
	 * Works recursively. A List becomes a Parameter of DataType List with one child Parameter
	 * named "item" per element, nested to any depth. Integer 42 becomes DataType String with Value
	 * "42". Null becomes DataType String with no Value element, which the reader turns back into
	 * null.
	 */
	private static Element parameter(Document doc, String name, Object value) throws MarshalException {
		Element p = doc.createElement(MessageXml.PARAMETER);
		p.setAttribute(MessageXml.NAME, name);
		if (value instanceof List) {
			p.setAttribute(MessageXml.DATA_TYPE, MessageXml.LIST);
			for (Object item : (List<?>) value) {
				p.appendChild(parameter(doc, MessageXml.ITEM, item));
			}
		} else if (value == null || value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Boolean) {
			// numbers and flags travel as their text, as the readers of the replies take them
			p.setAttribute(MessageXml.DATA_TYPE, MessageXml.STRING);
			if (value != null) {
				Element v = doc.createElement(MessageXml.VALUE);
				v.setTextContent(value.toString());
				p.appendChild(v);
			}
		} else {
			// Any other type, such as a Map or a Double, aborts the whole marshal, so no partial
			// document is returned.
			throw new MarshalException("Parameter " + name + " holds a " + value.getClass().getName()
				+ "; only String, Integer, Long, Boolean and List values are allowed");
		}
		return p;
	}
}
