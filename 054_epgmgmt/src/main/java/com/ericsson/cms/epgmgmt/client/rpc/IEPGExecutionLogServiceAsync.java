/*
 * Async twin of IEPGExecutionLogService: the result, or a NeptuneException, is delivered to the
 * callback instead of being returned.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.ExecutionLogResult;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IEPGExecutionLogServiceAsync {

	public void findExecutionLog(ExecutionLogFilter filter, AsyncCallback<ExecutionLogResult> callback) ;
	
}
