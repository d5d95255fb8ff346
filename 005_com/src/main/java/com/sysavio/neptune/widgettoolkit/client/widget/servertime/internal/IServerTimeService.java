package com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Gives the server's clock, so screens can work in server time.
 */
@RemoteServiceRelativePath("service/serverTimeService")
public interface IServerTimeService extends RemoteService {

    ServerTime getCurrentTime();
}
