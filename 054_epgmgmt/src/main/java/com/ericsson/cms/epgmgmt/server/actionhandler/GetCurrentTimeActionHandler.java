/*
 * Reports the server clock to the client: the current instant, the same instant formatted as
 * day-month-year with 24-hour time in the server's default zone, and that zone's offset from UTC
 * in minutes.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetCurrentTimeAction;
import com.ericsson.cms.epgmgmt.shared.ServerTimeResult;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetCurrentTimeActionHandler implements ActionHandler<GetCurrentTimeAction, ServerTimeResult> {

	@Override
	public Class<GetCurrentTimeAction> getActionType() {
		return GetCurrentTimeAction.class;
	}

	@Override
	public ServerTimeResult execute(GetCurrentTimeAction action) throws DispatchException {
		// The raw offset ignores daylight saving, so during summer time it differs from the local
		// clock; for example 3600000 ms becomes 60 minutes.
		int offsetInMillis = TimeZone.getDefault().getRawOffset();
		int offsetInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(offsetInMillis);
		Date currentTime = new Date();
		String dateString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(currentTime);
		return new ServerTimeResult(new ServerTime(offsetInMinutes, currentTime, dateString));
	}

}
