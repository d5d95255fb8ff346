/*
 * Reads every stored token with no end time in one session and keeps those whose current node is
 * an automatic task node waiting for the given message uid, returning them as a new list.
 */
package com.sysavio.workflow.driver.search;

import com.sysavio.workflow.core.AutomaticTaskNode;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.driver.service.ITokenSearchService;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jbpm.graph.exe.Token;

/**
 * Finds tokens of running processes in the stored process state.
 */
public class TokenSearchService implements ITokenSearchService
{
	private final SessionFactory factory;

	public TokenSearchService( SessionFactory factory )
	{
		this.factory = factory;
	}

	public String getServiceName()
	{
		return "Token Search";
	}

	public void start()
	{
	}

	public void stop()
	{
	}

	@SuppressWarnings( "unchecked" )
	public List<Token> findListeningTokens( String messageUID )
	{
		List<Token> result = new ArrayList<Token>();
		Session session = factory.openSession();
		try
		{
			// The query selects all unended tokens; the match on the node's message is done in
			// memory afterwards.
			List<CustomToken> active = session.createQuery( "from " + CustomToken.class.getName() + " t where t.end is null" ).list();
			for( CustomToken token : active )
			{
				if( token.getNode() instanceof AutomaticTaskNode
					&& messageUID.equals( ( ( AutomaticTaskNode ) token.getNode() ).getMessage() ) )
				{
					result.add( token );
				}
			}
		}
		finally
		{
			// The session is closed before returning, so the listed tokens come back outside any
			// open session.
			session.close();
		}
		return result;
	}
}
