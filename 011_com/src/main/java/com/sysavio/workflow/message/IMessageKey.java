package com.sysavio.workflow.message;

import java.io.Serializable;

/**
 * The request key of a workflow message: it ties a reply to the process token that sent the
 * request. Its string form is the key itself.
 */
public interface IMessageKey extends Serializable {

	String getKey();
}
