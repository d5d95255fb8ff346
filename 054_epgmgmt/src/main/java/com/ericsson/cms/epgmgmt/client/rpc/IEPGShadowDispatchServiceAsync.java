/*
 * Async twin of the shadow dispatch service that the client obtains through GWT.create; each
 * method delivers its result or exception to the callback instead of returning it.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.BatchResult;
import com.ericsson.cms.epgmgmt.shared.Result;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * <p>
 * EPG shadow dispatch async
 * </p>
 * 
 * 
 */
public interface IEPGShadowDispatchServiceAsync {
	
	public abstract void execute(Action<?> action , AsyncCallback<Result> callback);
	
	public abstract void execute(List<Action<?>> actions, AsyncCallback<List<BatchResult>> callback);
	
	

}
