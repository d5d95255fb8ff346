package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.List;

/**
 * Finds the client services ({@link Service}) that the components of the portal offer.
 */
public interface ServiceLoader {

    <E extends Service> List<E> listServices(Class<E> serviceType);
}
