/*
 * Declares the local EJB contract for synchronizing components and for refreshing, listing and
 * deleting component registration data keyed by host name.
 */
package com.ericsson.neptune.componentmgr.service;

import com.ericsson.neptune.distributed.component.jaxb.ComponentType;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IComponentSynchronizer
{
	public void synchronize();
	public boolean updateRegistration(String hostName);
	public List<ComponentType> getComponentRegistrationData();
	public void deleteComponentRegistrationData(List<String> hostNames);
}
