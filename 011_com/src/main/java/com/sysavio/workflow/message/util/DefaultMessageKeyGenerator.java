package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;

import org.jbpm.graph.exe.Token;

/**
 * The key is the token id, the origin the id of the token's process instance (the commands parse
 * the key back into a token id).
 */
public class DefaultMessageKeyGenerator implements IMessageKeyGenerationStrategy {

	public IMessageKey generate(Token token) {
		return new MessageKeyImpl(String.valueOf(token.getId()));
	}

	public IMessageKey generateOrigin(Token token) {
		return new MessageKeyImpl(String.valueOf(token.getProcessInstance().getId()));
	}
}
