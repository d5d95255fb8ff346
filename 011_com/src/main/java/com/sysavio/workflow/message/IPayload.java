package com.sysavio.workflow.message;

import java.io.Serializable;

/**
 * The content of a generic (transport) message: the serialized workflow message.
 */
public interface IPayload extends Serializable {

	String getContent();
}
