/*
 * Client-side twin of IEPGActivityLogService: each call returns at once and hands the
 * ActivityLogResult, or the failure, to the callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IEPGActivityLogServiceAsync {
    public void findActivityLogByFilter(int start, int limit, String dir, boolean sortAlias, UIActivityLog uiActivityLog, AsyncCallback<ActivityLogResult> async);
}
