/*
 * Turns a DOM document back into a WorkflowMessage. It finds the message element, checks the UID
 * and type, and builds the message from the header attributes. It then walks the element's direct
 * children to read the devices, the command and the body parameters. Names are matched by local
 * name where the DOM provides one. List parameters come back as ArrayLists, and every other value
 * as a String or null.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.IDevice;
import com.sysavio.workflow.comm.ISource;
import com.sysavio.workflow.comm.internal.DeviceFactory;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a workflow message from its XML document (format in {@link MessageXml}). The message
 * element is the document element, or the first WFSMessage element found below it (e.g. in a SOAP
 * body).
 */
public final class Unmarshaller {

	private Unmarshaller() {
	}

	public static WorkflowMessage unmarshal(Document document) throws MarshalException {
		if (document == null || document.getDocumentElement() == null) {
			throw new MarshalException("No document to read a message from");
		}
		Element root = document.getDocumentElement();
		if (!MessageXml.MESSAGE.equals(localName(root))) {
			// When the document element is something else, the first WFSMessage in document order
			// is taken, at any depth. The namespace-wildcard search runs before the plain tag-name
			// search.
			org.w3c.dom.NodeList found = document.getElementsByTagNameNS("*", MessageXml.MESSAGE);
			if (found.getLength() == 0) {
				found = document.getElementsByTagName(MessageXml.MESSAGE);
			}
			if (found.getLength() == 0) {
				throw new MarshalException("No " + MessageXml.MESSAGE + " element in the document");
			}
			root = (Element) found.item(0);
		}
		// getAttribute returns an empty string for an absent attribute, so a missing UID and an
		// empty UID are both refused.
		String uid = root.getAttribute(MessageXml.UID);
		if (uid.length() == 0) {
			throw new MarshalException("The message has no UID");
		}
		// An absent Type means control. A present Type must spell a constant name exactly, case
		// included, or the message is refused.
		WorkflowMessage.MessageType type = WorkflowMessage.MessageType.control;
		String typeName = root.getAttribute(MessageXml.TYPE);
		if (typeName.length() > 0) {
			try {
				type = WorkflowMessage.MessageType.valueOf(typeName);
			} catch (IllegalArgumentException e) {
				throw new MarshalException("Unknown message type " + typeName, e);
			}
		}
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid), attributeKey(root, MessageXml.KEY),
			attributeKey(root, MessageXml.ORIGIN), type);
		// Only element children are read; unknown elements, text and comments are skipped.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			String name = localName(e);
			if (MessageXml.SOURCE.equals(name)) {
				message.setSource((ISource) device(e));
			} else if (MessageXml.RESPONSE_DESTINATION.equals(name)) {
				message.setResponseDestination((IDestination) device(e));
			} else if (MessageXml.COMMAND.equals(name)) {
				WPCLCommand command = new WPCLCommand(e.getAttribute(MessageXml.NAME));
				for (Element p : children(e, MessageXml.PARAMETER)) {
					Object value = value(p);
					// Command parameters are flattened to text, so a List value becomes its
					// toString, e.g. items a and b give "[a, b]".
					command.addParameter(p.getAttribute(MessageXml.NAME), value == null ? null : value.toString());
				}
				message.setCommand(command);
			} else if (MessageXml.BODY.equals(name)) {
				// The parameters of every ParameterList in the body are put into the message, in
				// document order.
				for (Element list : children(e, MessageXml.PARAMETER_LIST)) {
					for (Element p : children(list, MessageXml.PARAMETER)) {
						message.putValue(p.getAttribute(MessageXml.NAME), value(p));
					}
				}
			}
		}
		return message;
	}

	/**
	 * hasAttribute keeps absent apart from empty: no attribute gives null, while an empty
	 * attribute gives a key holding an empty string.
	 */
	private static MessageKeyImpl attributeKey(Element root, String attribute) {
		return root.hasAttribute(attribute) ? new MessageKeyImpl(root.getAttribute(attribute)) : null;
	}

	private static IDevice device(Element e) throws MarshalException {
		String connection = e.getAttribute(MessageXml.CONNECTION_STRING);
		// Without a Name attribute, the connection string doubles as the device name.
		String name = e.hasAttribute(MessageXml.NAME) ? e.getAttribute(MessageXml.NAME) : connection;
		try {
			return DeviceFactory.newInstance().createDevice(connection, name);
		} catch (MalformedURLException ex) {
			throw new MarshalException("Bad device " + connection + " in " + localName(e), ex);
		}
	}

	/**
	 * For a List, each child Parameter is read recursively and its name is ignored. Otherwise only
	 * the first Value child counts, and a Parameter without one yields null.
	 */
	private static Object value(Element p) {
		if (MessageXml.LIST.equals(p.getAttribute(MessageXml.DATA_TYPE))) {
			List<Object> list = new ArrayList<Object>();
			for (Element item : children(p, MessageXml.PARAMETER)) {
				list.add(value(item));
			}
			return list;
		}
		List<Element> values = children(p, MessageXml.VALUE);
		return values.isEmpty() ? null : values.get(0).getTextContent();
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(localName(n))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * Nodes built without namespace support report no local name, so their node name, prefix
	 * included, is used instead.
	 */
	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
