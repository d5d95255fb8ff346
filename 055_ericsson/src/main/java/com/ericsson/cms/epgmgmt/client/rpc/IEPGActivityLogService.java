/*
 * Declares the GWT RPC contract for paging through activity log entries: the client sends start,
 * limit, dir, sortAlias and a UIActivityLog filter to the servlet path below and gets back an
 * ActivityLogResult.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/epgmgmt/IEPGActivityLogService")
public interface IEPGActivityLogService extends RemoteService {
	/**
	 * Parameter order and types must match the async twin exactly, which adds only a trailing
	 * callback.
	 */
	public ActivityLogResult findActivityLogByFilter(int start, int limit, String dir, boolean sortAlias, UIActivityLog uiActivityLog) throws NeptuneException;
}
