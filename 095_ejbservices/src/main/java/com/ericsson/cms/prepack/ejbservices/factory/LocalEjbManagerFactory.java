package com.ericsson.cms.prepack.ejbservices.factory;

import com.sysavio.neptune.util.InjectionUtil;

/**
 * This class provides a central access point (Service Accessor) to all the EJBs Managers lookup.
 * Managers are injected locally by their JNDI name.
 */
public class LocalEjbManagerFactory implements IEjbServiceFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <E> E getEjbService(String jndiName, Class<E> clazz) {
        // Uses both the JNDI name and the type. The cast is unchecked and relies on the injected
        // instance matching clazz.
        return InjectionUtil.injectInstance(jndiName, clazz);
    }
}
