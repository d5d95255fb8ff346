package com.ericsson.cms.prepack.ejbservices.factory;

/**
 * See LocalEjbManagerFactory. Placeholder for remote manager lookup; currently always returns null.
 */
public class RemoteEjbManagerFactory implements IEjbServiceFactory {
    @Override
    public <E> E getEjbService(String jndiName, Class<E> clazz) {
        // Always returns null, so manager getters return null when this class is configured.
        return null;
    }
}
