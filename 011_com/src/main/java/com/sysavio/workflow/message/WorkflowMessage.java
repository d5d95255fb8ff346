package com.sysavio.workflow.message;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.ISource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message the workflow server exchanges with devices: a UID naming its kind, a key tying it to
 * the process token that sent it, an origin naming its process, a type (control, ack, nack, notification), an optional WPCL
 * command, the source and response destination devices, and the parameters in its payload.
 * It travels as XML (see {@link com.sysavio.workflow.message.util.Marshaller}).
 */
public class WorkflowMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum MessageType {
		control, ack, nack, notification
	}

	/** Parameter holding the error text of a nack. */
	public static final String ERROR_MESSAGE = "error-message";

	private IMessageUID messageUID;

	private IMessageKey key;

	private IMessageKey origin;

	private MessageType type;

	private WPCLCommand command;

	private ISource source;

	private IDestination responseDestination;

	private WorkflowPayload payload = new WorkflowPayload();

	private final List<Object> attachments = new ArrayList<Object>();

	public WorkflowMessage(IMessageUID uid) {
		this(uid, null, MessageType.control);
	}

	public WorkflowMessage(IMessageUID uid, IMessageKey key) {
		this(uid, key, MessageType.control);
	}

	public WorkflowMessage(IMessageUID uid, MessageType type) {
		this(uid, null, type);
	}

	public WorkflowMessage(IMessageUID uid, IMessageKey key, MessageType type) {
		this(uid, key, null, type);
	}

	/**
	 * @param origin the key of the process the message belongs to (its process instance)
	 */
	public WorkflowMessage(IMessageUID uid, IMessageKey key, IMessageKey origin, MessageType type) {
		this.messageUID = uid;
		this.key = key;
		this.origin = origin;
		this.type = type;
	}

	public IMessageUID getMessageUID() {
		return messageUID;
	}

	public void setMessageUID(IMessageUID messageUID) {
		this.messageUID = messageUID;
	}

	public IMessageKey getKey() {
		return key;
	}

	public void setKey(IMessageKey key) {
		this.key = key;
	}

	/**
	 * @return the key of the process the message belongs to, or null
	 */
	public IMessageKey getOrigin() {
		return origin;
	}

	public void setOrigin(IMessageKey origin) {
		this.origin = origin;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public WPCLCommand getCommand() {
		return command;
	}

	public void setCommand(WPCLCommand command) {
		this.command = command;
	}

	public ISource getSource() {
		return source;
	}

	public void setSource(ISource source) {
		this.source = source;
	}

	public IDestination getResponseDestination() {
		return responseDestination;
	}

	public void setResponseDestination(IDestination responseDestination) {
		this.responseDestination = responseDestination;
	}

	public WorkflowPayload getPayload() {
		return payload;
	}

	public void setPayload(WorkflowPayload payload) {
		this.payload = payload;
	}

	/**
	 * Puts a parameter (a String or a List) in the payload, creating the payload if there is none.
	 */
	public void putValue(String name, Object value) {
		if (payload == null) {
			payload = new WorkflowPayload();
		}
		payload.putValue(name, value);
	}

	/**
	 * @return the parameter as a string, or null when there is no payload or no such parameter
	 */
	public String getValue(String name) {
		return payload == null ? null : payload.getValue(name);
	}

	/**
	 * @return the parameter (a String or a List), or null when missing
	 */
	public Object getParameterValue(String name) {
		return payload == null ? null : payload.getParameterValue(name);
	}

	/**
	 * @return the parameters as a map of names to their string forms
	 */
	public Map<String, String> getParameters() {
		Map<String, String> map = new HashMap<String, String>();
		if (payload != null) {
			for (Map.Entry<String, Object> e : payload.getAll().entrySet()) {
				map.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
		}
		return map;
	}

	/**
	 * Puts the error text of a reply under "error-message", the name receivers read it from.
	 */
	public void setErrorMessage(String errorMessage) {
		putValue(ERROR_MESSAGE, errorMessage);
	}

	public String getErrorMessage() {
		return getValue(ERROR_MESSAGE);
	}

	/**
	 * Adds an attachment carried beside the message; null is ignored.
	 */
	public void addAttachment(Object attachment) {
		if (attachment != null) {
			attachments.add(attachment);
		}
	}

	/**
	 * @return the first attachment, or null
	 */
	public Object getAttachment() {
		return attachments.isEmpty() ? null : attachments.get(0);
	}

	public List<Object> getAttachments() {
		return Collections.unmodifiableList(attachments);
	}

	@Override
	public String toString() {
		return "WorkflowMessage[uid=" + messageUID + ", key=" + key + ", type=" + type
			+ (command != null ? ", command=" + command : "") + ", payload=" + payload + "]";
	}
}
