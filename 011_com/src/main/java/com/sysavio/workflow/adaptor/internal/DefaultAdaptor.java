package com.sysavio.workflow.adaptor.internal;

import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.AdaptorConfigurationException;
import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.conf.IMessageProcessorConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherFactory;
import com.sysavio.workflow.adaptor.dispatcher.IDispatcher;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.adaptor.handler.HandlerFactory;
import com.sysavio.workflow.adaptor.handler.IHandler;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.internal.DeviceFactory;
import com.sysavio.workflow.message.IMessageUID;

import java.net.MalformedURLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is an implementation of Adaptor that accepts any message.
 * 
 * The sequence of events while processing a message is
 * 1. Identify the message UID
 * 2. Determine the destinations (from the request, the configuration, or a default one)
 * 3. For each destination
 * 3.1 Convert the message with the configured handler
 * 3.2 Send it with the dispatcher for that destination
 * 3.3 Post-process the response with the handler
 * 4. Return the collected responses to the caller.
 *
 */
public class DefaultAdaptor extends AbstractDefaultAdaptor implements IAdaptor {	
	private static final Logger logger = Logger.getLogger(DefaultAdaptor.class);	
	/**
	 * Holds per-UID configurations and cached stateful dispatchers; shared by all requests to this
	 * adaptor.
	 */
	private DefaultAdaptorContext context = new DefaultAdaptorContext();
	
	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.IAdaptor#init(com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration)
	 */
	@Override
	public void init(final IAdaptorConfiguration conf) {
		logger.debug("Adaptor initializing...");
	}

	/**
	 * Releases this adaptor
	 */
	public void destroy() {
		logger.debug("Adaptor destroyed");
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor#getDestinations(com.sysavio.workflow.adaptor.IAdaptorRequest, com.sysavio.workflow.message.IMessageUID)
	 */
	@Override
	protected List<IDestination> getDestinations(final IAdaptorRequest request, 
			final IMessageUID uid) {
		// The request's own list is returned and filled in place, so the fallbacks below modify
		// the list held by the request.
		List<IDestination> destinations = request.getDestinations();
		
		// Precedence: destinations in the request, then those configured for the UID, then a
		// single default destination.
		if(destinations.isEmpty()) {
			// loadDestinations throws an AdaptorRuntimeException when the UID has no
			// configuration, so an unknown UID fails here rather than falling back to the default.
			destinations.addAll(loadDestinations(uid));
		}		
		
		if(destinations.isEmpty()) {
			// getDefaultDestination can return null if device creation fails, which would put a
			// null destination in the list.
			destinations.add(getDefaultDestination());			
		}
		return destinations;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor#getConfiguration(com.sysavio.workflow.message.IMessageUID)
	 */
	@Override
	protected IMessageProcessorConfiguration getConfiguration(final IMessageUID uid) {
		IMessageProcessorConfiguration conf = context.getConfiguration(uid);
		if(conf == null) {
			// Unchecked, so it passes through the DispatcherException/HandlerException catch in
			// the base class to the caller unwrapped.
			throw new AdaptorConfigurationException("The configuration for uid " + uid + " could not be found.");
		}
		return conf;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor#addConfiguration(com.sysavio.workflow.message.IMessageUID, com.sysavio.workflow.adaptor.conf.IMessageProcessorConfiguration)
	 */
	@Override
	public void addConfiguration(final IMessageUID uid, final IMessageProcessorConfiguration conf) {
		context.addConfiguration(uid, conf);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor#getHandler(com.sysavio.workflow.adaptor.conf.IMessageProcessorConfiguration)
	 */
	@Override
	protected IHandler getHandler(final IMessageProcessorConfiguration conf) throws HandlerException {		
		// A new handler is built on every transmit call; none is cached.
		return HandlerFactory.newInstance().createHandler(conf.getHandlerConfiguration());
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor#getDispatcher(com.sysavio.workflow.adaptor.conf.IMessageProcessorConfiguration, com.sysavio.workflow.comm.IDestination)
	 */
	@Override
	protected synchronized IDispatcher getDispatcher(final IMessageProcessorConfiguration conf, 
			final IDestination dst) throws DispatcherException {
		IDispatcherConfiguration c = conf.getDispatcherConfiguration();
		boolean isStateful = c.isStateful();
		// A cached dispatcher is reused regardless of the current configuration's stateful flag.
		IDispatcher dispatcher = context.getDispatcher(dst);		
		if(dispatcher == null) {	    	
			logger.debug("Dispatcher is null, creating one...");
			dispatcher = DispatcherFactory.newInstance().createDispatcher(c,dst);
			// Only stateful dispatchers are cached per destination; stateless ones are recreated
			// for every send.
			if (isStateful) {
				context.addDispatcher(dst,dispatcher);
			}																		
		}	
		return dispatcher;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor#createDefaultResponse(com.sysavio.workflow.adaptor.IAdaptorRequest)
	 */
	@Override
	protected IAdaptorResponse createDefaultResponse(final IAdaptorRequest request) {
		return AdaptorResponseFactory.newInstance().createDefaultResponse(request);
	}
	
	/**
	 * Loads the destinations configured for the message UID.
	 * @param uid the message UID
	 * @return a list of default destinations
	 */
	private List<IDestination> loadDestinations(final IMessageUID uid) {
		List<IDestination> destinations = context.getDestinations(uid);
		logger.debug("Sending to " + destinations.size() + " destination(s)");			
		return destinations;					
	}
	
	/**
	 * @return the default destination
	 */
	private IDestination getDefaultDestination() {
		IDestination destination = null;
		
		try {
			DeviceFactory factory = DeviceFactory.newInstance();			
			// A placeholder device used when neither the request nor the configuration names a
			// destination.
			destination = (IDestination) factory.createDevice("http://0.0.0.0", "default");
		} catch (MalformedURLException e) {
			//can't happen
		}
		return destination;
	}
	

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.IAdaptor#canDeliver(com.sysavio.workflow.adaptor.IAdaptorRequest)
	 */
	@Override
	public boolean canDeliver(IAdaptorRequest request) {
		// The default adaptor supposedly knows any message
		return true;
	}
}
