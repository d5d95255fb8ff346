package com.sysavio.workflow.adaptor.internal;

import com.sysavio.workflow.adaptor.AdaptorRuntimeException;
import com.sysavio.workflow.adaptor.conf.IMessageProcessorConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.IDispatcher;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageUID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class encapsulates member data for the default adaptor implementation.
 *
 */
public class DefaultAdaptorContext {	
	
	/**
	 * Keyed by destination, so reuse depends on IDestination equality and hashing.
	 */
	private Map<IDestination, IDispatcher> dispatchers;

	private Map<IMessageUID, IMessageProcessorConfiguration> configuration 
		= new HashMap<IMessageUID, IMessageProcessorConfiguration>();
	
	/**
	 * The constructor.
	 */
	public DefaultAdaptorContext() {		
		dispatchers = new HashMap<IDestination, IDispatcher>();																
	}	
	
	/**
	 * Returns the configuration for this uid
	 * @param uid the message uid
	 * @return Message processor configuration
	 */
	public synchronized IMessageProcessorConfiguration getConfiguration(
			final IMessageUID uid) {
		// Returns null for an unknown UID; DefaultAdaptor turns that into an exception.
		return configuration.get(uid);	
	}

	/**
	 * Returns a list of destinations associated to this uid
	 * @param uid the message uid
	 * @return the list of destinations
	 */
	public synchronized List<IDestination> getDestinations(final IMessageUID uid) {
		// Unlike getConfiguration, an unknown UID is an error here rather than a null result.
		if(configuration.get(uid) == null) {
			throw new AdaptorRuntimeException("Unknown message [" + uid +"]");
		}
		
		return configuration.get(uid).getDestinations();		
	}

	/**
	 * Adds a configuration for a given message UID
	 * @param uid message unique Id
	 * @param configuration the configuration for this message
	 */
	public synchronized void addConfiguration(final IMessageUID uid,
			final IMessageProcessorConfiguration configuration) {
		// A later call for the same UID replaces the earlier configuration.
		this.configuration.put(uid, configuration);
	}

	/**
	 * Returns a dispatcher associated to this destination if it exists
	 * @param destination the destination
	 * @return the dispatcher associated to this destination
	 */
	public synchronized IDispatcher getDispatcher(final IDestination destination) {
		return dispatchers.get(destination);
	}
	
	/**
	 * Adds a new dispatcher associated to this destination (for stateful options)
	 * @param destination the destination
	 * @param dispatcher the dispatcher to be used for this destination
	 */
	public synchronized void addDispatcher(final IDestination destination, 
			final IDispatcher dispatcher) {
		// Replaces any dispatcher already held for the destination.
		dispatchers.put(destination, dispatcher);
	}
}
