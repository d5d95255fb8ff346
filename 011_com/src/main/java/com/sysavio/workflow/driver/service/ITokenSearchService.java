package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.service.Service;

import java.util.List;

import org.jbpm.graph.exe.Token;

/**
 * Finds the tokens of running processes.
 */
public interface ITokenSearchService extends Service
{
	/**
	 * @return the active tokens whose current node waits for the message with this uid
	 */
	List<Token> findListeningTokens( String messageUID );
}
