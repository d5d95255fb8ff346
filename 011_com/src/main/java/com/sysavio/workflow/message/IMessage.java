package com.sysavio.workflow.message;

import java.io.Serializable;

/**
 * A generic message as adaptors, handlers and dispatchers pass it: a payload (the serialized
 * workflow message) and an optional attachment that travels beside it.
 */
public interface IMessage extends Serializable {

	IPayload getPayload();

	Object getAttachment();
}
