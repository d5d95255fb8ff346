package com.sysavio.neptune.widgettoolkit.server.remote;

/**
 * A component's GWT RPC service implementation. The portal's RPC servlet serves each one at its
 * relative path and dispatches the calls to an instance of its implementation class.
 */
public interface NeptuneRemoteService {

    /**
     * @return the path, relative to the component's module base, the client calls the service at
     */
    String getRelativePath();

    /**
     * @return the class whose instance serves the calls
     */
    Class<?> getServiceImplementation();
}
