/*
 * Turns a message's request key into a token. The key is trimmed and parsed as a long token id,
 * and the token is then loaded through the registered persistence service.
 */
package com.sysavio.workflow.driver.command.locate;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.exe.Token;

/**
 * Finds the token a message names by its request key (the token id).
 */
public class RequestKeyLookup
{
	public Token locate( WorkflowMessage message ) throws TokenLocatorException
	{
		// A null key becomes empty text, so it fails the parse below like any other non-numeric
		// key. For example, " 42 " parses as 42.
		String key = ( message.getKey() != null ) ? message.getKey().toString().trim() : "";
		long tokenId;
		try
		{
			tokenId = Long.parseLong( key );
		}
		catch( NumberFormatException e )
		{
			throw new TokenLocatorException( "Invalid request key " + key );
		}
		IPersistenceService ps = ServiceRegistry.getDefault().lookup( IPersistenceService.class );
		// A missing persistence service and an unknown id are both reported as an invalid key.
		Token token = ( ps != null ) ? ps.getToken( tokenId ) : null;
		if( token == null )
		{
			throw new TokenLocatorException( "Invalid request key " + tokenId );
		}
		return token;
	}
}
