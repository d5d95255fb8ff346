package com.sysavio.neptune.widgettoolkit.server.servertime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeService;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

/**
 * Serves the server's clock to the client widgets: now, the default time zone's offset from UTC
 * and the time as the server writes it.
 */
public class ServerTimeServiceImpl implements IServerTimeService, NeptuneRemoteService {

    static final String DATE_PATTERN = "dd-MM-yyyy HH:mm:ss";

    @Override
    public String getRelativePath() {
        return "service/serverTimeService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return getClass();
    }

    @Override
    public ServerTime getCurrentTime() {
        Date now = new Date();
        TimeZone zone = TimeZone.getDefault();
        int offsetInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(zone.getOffset(now.getTime()));
        return new ServerTime(offsetInMinutes, now, new SimpleDateFormat(DATE_PATTERN).format(now));
    }
}
