/*
 * Shows a hidden warning icon when the server clock and the browser clock differ by more than half
 * an hour. The constructor calls init, which asks the server for its current time through the
 * dispatch service. The async callback passes that time to setScheduleTimeTimeZoneTip. That method
 * compares millisecond timestamps and, on a large enough gap, sets a tooltip built with
 * timeDifferenceDesc and makes the icon visible. A failed call raises an alert popup, and a null
 * result leaves the icon hidden.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.GetCurrentTimeAction;
import com.ericsson.cms.epgmgmt.shared.ServerTimeResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime;

import java.util.Date;

public class TimeWarningIcon extends ToggleImage<Object>
{
    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();
    private static final EPGComponentMessagesWrapper CONSTANTS_MSG = new EPGComponentMessagesWrapper();
    /**
     * Half an hour in milliseconds: 30 * 60 * 1000 = 1800000.
     */
    private static final int HALF_HOUR = 1800000;

    public TimeWarningIcon()
    {
        super("cms_epgmgmt_ui/images/warning.png", "");
        setVisible(false);
        init();
    }

    public void init()
    {
        dispatchService.execute(new GetCurrentTimeAction(), new AsyncCallback<ServerTimeResult>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                PopupBuilder.alert("Get server time failed!! \n " + caught);
            }

            @Override
            public void onSuccess(ServerTimeResult result)
            {
                if (result != null)
                {
                    // The icon only ever becomes visible here, and only on the first response,
                    // because nothing calls init again or hides the icon.
                    setScheduleTimeTimeZoneTip(result.getServerTime());
                }
            }
        });
    }

    private void setScheduleTimeTimeZoneTip(ServerTime serverTime)
    {
        Date serverDate = serverTime.getDate();
        Date clientDate = new Date();

        // The test is strictly greater, so a gap of exactly 1800000 ms leaves the icon hidden.
        if (Math.abs(serverDate.getTime() - clientDate.getTime()) > HALF_HOUR)
        {
            String tip = CONSTANTS_MSG.timeZoneDifferenceTip(serverTime.getTimeZone().getID(), clientDate.toString(), timeDifferenceDesc(serverDate, clientDate));
            setTitle(tip);
            setVisible(true);
        }
    }

    private String timeDifferenceDesc(Date serveDate, Date clientDate)
    {
        // Reads "early " when the server timestamp is ahead of the client's, and "later "
        // otherwise, including when the two are equal.
        String timeZoneOffset = (serveDate.getTime() > clientDate.getTime() ? "early " : "later ");

        double d = Math.abs(serveDate.getTime() - clientDate.getTime()), hour = 1000 * 60 * 60;

        // The gap is rounded to the nearest whole hour: 5400000 ms (1.5 h) gives 2, and 2000000 ms
        // (about 0.56 h) gives 1.
        double offset = Math.round(d / hour);
        int hours = (int) offset;
        // A gap under half an hour would round to 0 and is reported as 1. When called from
        // setScheduleTimeTimeZoneTip, the gap is always above half an hour, so it already rounds
        // to at least 1.
        if (hours == 0)
        {
            hours = 1;
        }

        return timeZoneOffset + hours;
    }
}
