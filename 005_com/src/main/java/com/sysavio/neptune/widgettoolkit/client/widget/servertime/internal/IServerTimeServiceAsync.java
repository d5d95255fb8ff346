/*
 * Async form of IServerTimeService; the ServerTime comes back through the callback.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IServerTimeServiceAsync {

    void getCurrentTime(AsyncCallback<ServerTime> callback);
}
