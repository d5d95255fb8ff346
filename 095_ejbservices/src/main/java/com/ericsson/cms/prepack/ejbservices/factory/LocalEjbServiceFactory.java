package com.ericsson.cms.prepack.ejbservices.factory;

import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * This class provides a central access point (Service Accessor) to all the EJBs Services lookup.
 * Services are looked up by type in the default service registry; the JNDI name is not used.
 */
public class LocalEjbServiceFactory implements IEjbServiceFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <E> E getEjbService(String jndiName, Class<E> clazz) {

        // Resolves by type alone from the default registry; jndiName is ignored, so two services
        // sharing a type cannot be told apart.
        return ServiceRegistry.getDefault().lookup(clazz);
    }
}
