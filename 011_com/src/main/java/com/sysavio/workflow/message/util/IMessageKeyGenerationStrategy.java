package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.IMessageKey;

import org.jbpm.graph.exe.Token;

/**
 * Makes the keys a message sent from a process token carries.
 */
public interface IMessageKeyGenerationStrategy {

	/** @return the key of the message: it finds the token again when the reply comes */
	IMessageKey generate(Token token);

	/** @return the origin of the message: the process the token belongs to */
	IMessageKey generateOrigin(Token token);
}
