/*
 * Resolves the HTTP destination from the dispatcher configuration's DESTINATION parameter each
 * time it is asked for.
 */
package com.sysavio.workflow.adaptor.dispatcher;

import com.sysavio.workflow.adaptor.AdaptorRuntimeException;
import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;

/**
 * Extends HTTPDispatcher allowing the destination to be set from the Dispatcher params.
 */
public class ExtendedHTTPDispatcher extends HTTPDispatcher
{
    public ExtendedHTTPDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }


    /**
     * Builds a new HTTPDevice on every call, so a changed parameter value takes effect on the next
     * lookup.
     */
    public IDestination getDestination()  {

        String url = getConfiguration().getParameterValue(DispatcherParameter.DESTINATION);
        // A missing parameter fails here, at lookup time, rather than at construction.
        if (url == null) throw new AdaptorRuntimeException("Destination parameter must be configured");

        return new HTTPDevice(url);
    }
}
