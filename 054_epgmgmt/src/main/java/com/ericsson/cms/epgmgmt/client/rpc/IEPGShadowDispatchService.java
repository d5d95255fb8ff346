/*
 * GWT RPC service interface bound to the dispatch path relative to the module base; one method
 * runs a single action and the other runs a list, returning one BatchResult per action.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.BatchResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.Result;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/**
 * <p>
 *  EPG dispatch service
 * </p>
 * 
 * 
 */
@RemoteServiceRelativePath(IEPGShadowDispatchService.PATH)
public interface IEPGShadowDispatchService extends RemoteService{
	
	public final static String PATH = "dispatch/EPGDispatchService";
	

	public abstract Result execute(Action<?> action) throws DispatchException;
	
	public abstract List<BatchResult> execute(List<Action<?>> actions) throws DispatchException;
	
	
	
}
