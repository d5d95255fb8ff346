package com.ericsson.cms.prepack.ejbservices.factory;

/**
 * See LocalEjbServiceFactory. Placeholder for remote service lookup; currently always returns null.
 */
public class RemoteEjbServiceFactory implements IEjbServiceFactory {

    @Override
    public <E> E getEjbService(String jndiName, Class<E> clazz) {
        // Always returns null. The provider's service getters then return null without raising an
        // error.
        return null;
    }
}
