package com.sysavio.neptune.widgettoolkit.client.remote;

import com.google.gwt.user.client.Window;

/**
 * Tells the user once that the component's server is not reachable (HTTP 503 or 404 on an RPC
 * call); later failures of the same page stay quiet so a burst of calls gives one notice.
 */
public class RPCServiceCheckHandler {

    static final String SERVICE_UNAVAILABLE_MESSAGE =
            "The service is not available at the moment. Please try again later.";

    private boolean notified;

    public void handleUnavailableService() {
        if (!notified) {
            notified = true;
            Window.alert(SERVICE_UNAVAILABLE_MESSAGE);
        }
    }
}
