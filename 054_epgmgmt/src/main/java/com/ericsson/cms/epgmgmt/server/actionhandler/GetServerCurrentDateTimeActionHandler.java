/*
 * Returns the server's current time as milliseconds since the epoch in a LongResult; the action
 * carries no input and is not read.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetServerCurrentDateTimeAction;
import com.ericsson.cms.epgmgmt.shared.LongResult;

import java.util.Calendar;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetServerCurrentDateTimeActionHandler implements ActionHandler<GetServerCurrentDateTimeAction, LongResult> {

    @Override
    public Class<GetServerCurrentDateTimeAction> getActionType() {
        return GetServerCurrentDateTimeAction.class;
    }

    @Override
    public LongResult execute(GetServerCurrentDateTimeAction action) throws DispatchException {
        // Calendar.getInstance uses the default time zone, but getTimeInMillis does not depend on
        // it, so the value is the same whatever zone the server is set to.
        Calendar now = Calendar.getInstance();
        LongResult result = new LongResult();
        result.setValue(now.getTimeInMillis());
        return result;
    }

}
