package com.sysavio.workflow.driver.command.locate;

import com.sysavio.workflow.core.AutomaticTaskNode;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.ITokenSearchService;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Map;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * Finds the token waiting for a message that has no request key: a token whose current node
 * listens for the message's uid and whose correlation variables have the values the message
 * carries (the node maps each process variable to a message parameter).
 */
public class CompositeKeyMatcher
{
	/**
	 * @return the first matching token, or null when no token waits for the message yet
	 */
	public Token locate( WorkflowMessage message ) throws TokenLocatorException
	{
		ITokenSearchService search = ServiceRegistry.getDefault().lookup( ITokenSearchService.class );
		if( search == null )
		{
			throw new TokenLocatorException( "No token search service" );
		}
		String uid = message.getMessageUID().getUID();
		for( Token token : search.findListeningTokens( uid ) )
		{
			Node node = token.getNode();
			if( !( node instanceof AutomaticTaskNode ) )
			{
				continue;
			}
			Map<String, String> keys = ( ( AutomaticTaskNode ) node ).getCorrelationKeys();
			boolean match = true;
			for( Map.Entry<String, String> key : keys.entrySet() )
			{
				Object value = token.getProcessInstance().getContextInstance().getVariable( key.getKey(), token );
				String expected = ( value == null ) ? null : value.toString();
				String actual = message.getValue( key.getValue() );
				if( expected == null ? actual != null : !expected.equals( actual ) )
				{
					match = false;
					break;
				}
			}
			if( match )
			{
				return token;
			}
		}
		return null;
	}
}
