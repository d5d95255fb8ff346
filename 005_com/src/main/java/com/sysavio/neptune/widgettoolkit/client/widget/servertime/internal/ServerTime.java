package com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal;

import java.util.Date;

import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The server's clock: its current time, the offset of its time zone from UTC (minutes, east
 * positive) and the time as the server writes it.
 */
public class ServerTime implements IsSerializable {

    private int offsetInMinutes;

    private Date date;

    private String dateString;

    protected ServerTime() {
    }

    public ServerTime(int offsetInMinutes, Date date, String dateString) {
        this.offsetInMinutes = offsetInMinutes;
        this.date = date;
        this.dateString = dateString;
    }

    public Date getDate() {
        return date;
    }

    /**
     * @return the server's time zone (GWT counts offsets west positive, hence the sign)
     */
    public TimeZone getTimeZone() {
        return TimeZone.createTimeZone(-offsetInMinutes);
    }
}
