package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.RPCCall;
import com.ericsson.cms.epgmgmt.shared.Result;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * <p>
 *  Asych Interface for EPG Dispatch Service
 * </p>
 * 
 * 
 */
public interface IEPGDispatchServiceAsync {

	/**
	 * Send a single Action asynchronizedly and return response by a callback
	 * 
	 * @param <A>
	 * @param <R>
	 * @param action
	 * @param callback
	 */
	public abstract <A extends Action<R>, R extends Result> void execute(A action, final AsyncCallback<R> callback);

	/**
	 * Send a bunch of RPCCalls to the server
	 * 
	 * @param calls
	 */
	public abstract void execute(RPCCall... calls);

	/**
	 * Execute immediate instead of putting into a queue.
	 * 
	 * @param <A>
	 * @param <R>
	 * @param action
	 * @param callback
	 */
	public abstract <A extends Action<R>, R extends Result> void executeImmediate(A action, final AsyncCallback<R> callback);

	/**
	 * Execute a command immediate with a busy indicator shown
	 * 
	 * @param <A>
	 * @param <R>
	 * @param action
	 * @param handler
	 */
	public abstract <A extends Action<R>, R extends Result> void executeImmediate(A action, final UIHandler<R> handler);

	/**
	 * Execute a command immediatly without a busy indicator shown
	 * 
	 * @param <A>
	 * @param <R>
	 * @param action
	 * @param handler
	 */
	public abstract <A extends Action<R>, R extends Result> void executeImmediate(A action, final SilentHandler<R> handler);

}
