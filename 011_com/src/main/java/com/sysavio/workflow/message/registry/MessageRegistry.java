/*
 * Keeps a process-wide map from message UID strings to readable names, and hands out IMessageUID
 * objects built from it. getInstance creates the single instance lazily. One static lock guards
 * creating the instance, addMessage and getMessageUID. The map exists only after start, so start
 * must run before any message is added or looked up; stop empties the map but keeps it.
 */
package com.sysavio.workflow.message.registry;

import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Concrete singleton class that represents a registry of all the 
 * various Workflow Message types.
 *
 */
public class MessageRegistry implements IMessageRegistry
{
	private Map <String,String> messages;
	
	private static MessageRegistry instance;
	
	/**
	 * Static lock shared by getInstance, addMessage and getMessageUID.
	 */
	private final static Lock lock = new ReentrantLock ();
	
	private static final Logger logger = Logger.getLogger (MessageRegistry.class);
	
	private MessageRegistry () {
	
	}
	
	public static MessageRegistry getInstance() {
		lock.lock();
		try {
			if (instance == null) {
				instance = new MessageRegistry ();
			}
		} finally {
			lock.unlock();
		}
		return instance;
	}
	
	
	/* (non-Javadoc)
	 * @see com.sysavio.workflow.message.registry.IMessageRegistry#addMessage(java.lang.String, java.lang.String)
	 */
	public void addMessage (final String uid, final String name) {
		lock.lock();
		try {
			logger.debug ("Adding message with uid " + uid + " and name " + name);
			
			// A repeated UID replaces the earlier name, so addMessage("A","Alpha") followed by
			// addMessage("A","Beta") leaves "A" named "Beta".
			messages.put (uid, name);
		} finally {
			lock.unlock();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.sysavio.workflow.message.registry.IMessageRegistry#getMessageUID(java.lang.String)
	 */
	public IMessageUID getMessageUID (final String uid) {
		lock.lock();
		try {
			// A UID that is absent, or that was added with a null name, gives null. Otherwise each
			// call builds a new MessageUIDImpl rather than returning a cached one.
			if (messages.get (uid) == null) {
				return null;
			} else {
				return new MessageUIDImpl (uid, messages.get (uid));
			}
		} finally {
			lock.unlock();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.sysavio.workflow.core.service.Service#start()
	 */
	public void start () {
		// Calling start again replaces the map with a fresh empty one, which drops every earlier
		// registration.
		messages = new HashMap <String,String> ();
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.core.service.Service#stop()
	 */
	public void stop () {
		messages.clear();
	}
	

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.core.service.Service#getServiceName()
	 */
	public String getServiceName () {
		return "Message Registry";
	}

}
