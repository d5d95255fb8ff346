/*
 * GWT RPC contract that cancels a job by id and starts a task by id, returning nothing.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/epgmgmt/IEPGJobService")
public interface IEPGJobService extends RemoteService {
	
	void cancel(long jobId) throws NeptuneException;
	
	/**
	 * Unlike cancel, this method declares no checked exception, so a server error reaches the
	 * client only as a generic RPC failure.
	 */
	void startTask(long taskId);
		
}
