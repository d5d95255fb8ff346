package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the client services ({@link Service}) that the components of the portal offer.
 */
public interface ServiceLoader {

    <E extends Service> List<E> listServices(Class<E> serviceType);

    /**
     * @return the services of the type by their classes
     */
    default <E extends Service> Map<Class<?>, E> get(Class<E> serviceType) {
        Map<Class<?>, E> services = new HashMap<Class<?>, E>();
        for (E service : listServices(serviceType)) {
            services.put(service.getClass(), service);
        }
        return services;
    }
}
