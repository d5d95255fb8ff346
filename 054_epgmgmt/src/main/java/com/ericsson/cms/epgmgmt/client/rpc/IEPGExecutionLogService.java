/*
 * GWT RPC contract that takes an ExecutionLogFilter and returns an ExecutionLogResult in one round
 * trip. The client side is IEPGExecutionLogServiceAsync.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.ExecutionLogResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/epgmgmt/IEPGExecutionLogService")
public interface IEPGExecutionLogService extends RemoteService {

	/**
	 * Both the filter and the result cross the wire, so both must stay GWT-serializable.
	 */
	public ExecutionLogResult findExecutionLog(ExecutionLogFilter filter) throws NeptuneException;
}
