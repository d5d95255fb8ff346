/*
 * Carries one ServerTime value as an action reply. It stays null after the no-arg constructor
 * until setServerTime is called, which returns this so calls can chain.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime;

public class ServerTimeResult  implements Result
{
    private ServerTime serverTime;

    public ServerTimeResult()
    {
    }

    public ServerTimeResult(ServerTime serverTime)
    {
        this.serverTime = serverTime;
    }

    public ServerTime getServerTime()
    {
        return serverTime;
    }

    public ServerTimeResult setServerTime(ServerTime serverTime)
    {
        this.serverTime = serverTime;
        return this;
    }
}
