package com.sysavio.workflow.driver.command.buffer;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.Token;

/**
 * The delayed commands of one message uid, oldest first.
 */
public class CommandBuffer implements ICommandBuffer
{
	private static final Logger logger = Logger.getLogger( CommandBuffer.class );

	private final String uid;
	private final List<DelayedCommand> commands = new ArrayList<DelayedCommand>();

	public CommandBuffer( String uid )
	{
		this.uid = uid;
	}

	public String getUid()
	{
		return uid;
	}

	public synchronized int getSize()
	{
		return commands.size();
	}

	public synchronized void addCommand( DelayedCommand command )
	{
		commands.add( command );
	}

	/**
	 * Takes the oldest command whose message carries, for each listen parameter of the token, the
	 * same value (compared as text; a null parameter value matches a missing message value).
	 * @return the command, or null when none matches
	 */
	public synchronized ICommand removeCommand( Token token, Map<String, Object> parameters )
	{
		for( Iterator<DelayedCommand> i = commands.iterator(); i.hasNext(); )
		{
			DelayedCommand command = i.next();
			if( matches( command.getMessage(), parameters ) )
			{
				i.remove();
				logger.debug( "[" + uid + "] command taken for " + token );
				return command;
			}
		}
		return null;
	}

	/**
	 * @return all commands, oldest first; the buffer is then empty
	 */
	public synchronized Collection<ICommand> removeCommands()
	{
		List<ICommand> result = new ArrayList<ICommand>( commands );
		commands.clear();
		return result;
	}

	/**
	 * Drops the waiting commands (at service stop).
	 */
	public synchronized void flush()
	{
		if( !commands.isEmpty() )
		{
			logger.warn( "[" + uid + "] " + commands.size() + " delayed commands dropped" );
		}
		commands.clear();
	}

	static boolean matches( WorkflowMessage message, Map<String, Object> parameters )
	{
		if( parameters == null )
		{
			return true;
		}
		for( Map.Entry<String, Object> e : parameters.entrySet() )
		{
			String expected = ( e.getValue() == null ) ? null : e.getValue().toString();
			String actual = message.getValue( e.getKey() );
			if( expected == null ? actual != null : !expected.equals( actual ) )
			{
				return false;
			}
		}
		return true;
	}

	List<DelayedCommand> getCommands()
	{
		return Collections.unmodifiableList( commands );
	}
}
