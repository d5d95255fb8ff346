package com.sysavio.workflow.message;

import java.io.Serializable;

/**
 * Identifies the kind of a workflow message (its UID, e.g. "SM0103") and, when the message is one
 * the workflow server declared in a plug-in, its name.
 */
public interface IMessageUID extends Serializable {

	String getUID();

	String getName();

	/**
	 * @return true for messages the workflow server sends out (declared in the message registry).
	 */
	boolean isMessageOutgoing();
}
