package com.sysavio.workflow.adaptor.registry;

import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This class contains a set of adaptors that MessageProcessor is to use.
 * For a request, it asks each registered adaptor whether it can deliver the request
 * and falls back to the default adaptor when none can.
 * Implementation will not care about the protocol, because it is passed as request (IAdaptorRequest) to the adaptor. 
 *
 */
public class AdaptorRegistryImpl implements IAdaptorRegistry {
	/**
	 * Keyed by class name; registering the same name again replaces the previous adaptor.
	 */
	private HashMap<String, IAdaptor> registry;
	private AbstractDefaultAdaptor defaultAdaptor;	
	private static final Logger logger = Logger.getLogger(AdaptorRegistryImpl.class);	

	/**
	 * The constructor. It will create the adaptor map
	 */
	public AdaptorRegistryImpl() {
		registry = new HashMap<String, IAdaptor>();
	}

	
	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.registry.IAdaptorRegistry#getAdaptor(java.lang.String)
	 */
	public IAdaptor getAdaptor(String className) {		
		return registry.get(className);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.registry.IAdaptorRegistry#getAdaptor(com.sysavio.workflow.adaptor.IAdaptorRequest)
	 */
	public IAdaptor getAdaptor(IAdaptorRequest request) {
		// HashMap iteration order is unspecified, so when several adaptors can deliver a request,
		// which one is chosen is not defined.
		IAdaptor[] adaptors;
		synchronized (this) {
			adaptors = registry.values().toArray(new IAdaptor[registry.size()]);
		}
		for(IAdaptor adaptor : adaptors) {
			try {
				if(adaptor.canDeliver(request)) {
					return adaptor;
				}	
			} catch (Exception e) {
				// An adaptor whose canDeliver throws is treated as unable to deliver, and the
				// search continues.
				logger.error(e);
			}
		}
		logger.debug("Returning default adaptor");		
		// Returns null if no default adaptor was set.
		return getDefaultAdaptor();		
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.registry.IAdaptorRegistry#registerAdaptor(java.lang.String, com.sysavio.workflow.adaptor.IAdaptor)
	 */
	public synchronized void registerAdaptor(String className, IAdaptor adaptor) {
		registry.put(className, adaptor);		
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.registry.IAdaptorRegistry#getRegisteredAdaptors()
	 */
	public Iterable<IAdaptor> getRegisteredAdaptors() {
		// A live view of the map, not a copy; registering during iteration can cause a
		// ConcurrentModificationException because only registerAdaptor is synchronized.
		return registry.values();
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.registry.IAdaptorRegistry#getDefaultAdaptor()
	 */
	public AbstractDefaultAdaptor getDefaultAdaptor() {
		return defaultAdaptor;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.adaptor.registry.IAdaptorRegistry#setDefaultAdaptor(com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor)
	 */
	public void setDefaultAdaptor(AbstractDefaultAdaptor adaptor) {
		defaultAdaptor = adaptor;
	}

	
	/* (non-Javadoc)
	 * @see com.sysavio.workflow.core.service.Service#getServiceName()
	 */
	@Override
	public String getServiceName() {		
		return "Adaptor Registry";
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.core.service.Service#start()
	 */
	@Override
	public void start() {
	}

	/* (non-Javadoc)
	 * @see com.sysavio.workflow.core.service.Service#stop()
	 */
	@Override
	public void stop() {
	}
}
