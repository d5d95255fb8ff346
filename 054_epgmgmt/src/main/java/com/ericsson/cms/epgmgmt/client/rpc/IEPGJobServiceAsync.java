/*
 * Async twin of IEPGJobService: the Void callbacks receive null on success and only signal
 * completion.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IEPGJobServiceAsync {
	
	void cancel(long jobId, AsyncCallback<Void> callback);

	void startTask(long taskId, AsyncCallback<Void> callback);

	
}
