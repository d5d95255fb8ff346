package com.sysavio.workflow.adaptor.registry;

import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.internal.AbstractDefaultAdaptor;
import com.sysavio.workflow.core.service.Service;

/**
 * Interface specification of adaptor registry.
 *
 */
public interface IAdaptorRegistry extends Service {
	
	/**
	 * Gets an adaptor from the registry
	 * @param className The class name of the adaptor to retrieve
	 * @return an Adaptor object
	 */
	public abstract IAdaptor getAdaptor(String className);
	
	/**
	 * @param request the incoming request to be delivered
	 * @return an Adaptor able to handle this request
	 */
	public abstract IAdaptor getAdaptor(IAdaptorRequest request);
	
	/**
	 * Registers a new adaptor in the registry
	 * @param className the class name of the adaptor
	 * @param adaptor The adaptor object
	 */
	public void registerAdaptor(final String className, final IAdaptor adaptor);
	
	/**
	 * Return all the adaptors contained in the repository
	 * @return a Collection of all the <Adaptor> objects
	 */
	public Iterable<IAdaptor> getRegisteredAdaptors();
	
	/**
	 * @return the default Adaptor for this adaptor registry.
	 */
	public AbstractDefaultAdaptor getDefaultAdaptor();
	
	/**
	 * Sets the default adaptor for this adaptor registry.
	 * @param adaptor Default adaptor
	 */
	public void setDefaultAdaptor(final AbstractDefaultAdaptor adaptor);
}
