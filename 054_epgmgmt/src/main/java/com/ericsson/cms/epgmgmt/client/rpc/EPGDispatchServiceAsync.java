/*
 * Client-side dispatcher that sends Action objects to the server's dispatch service and routes
 * each Result back to its callback. Queued execute calls are gathered in a list and flushed
 * together by a short timer as one batch request, and results are matched to callbacks by
 * position. The executeImmediate overloads skip the queue and send one action at once; they differ
 * in busy indicator and popup behaviour. Batch failures pass through handleError, which reloads
 * the page on a 302, reports 503 or 404 as an unavailable service, and then lets UIHandler
 * callbacks decide whether a popup appears.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.widget.basic.BusyIndicatorHandler;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.BatchResult;
import com.ericsson.cms.epgmgmt.shared.RPCCall;
import com.ericsson.cms.epgmgmt.shared.Result;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;
import com.sysavio.neptune.widgettoolkit.client.remote.RPCServiceCheckHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * EPG asynchronous dispatch service to handle EPG request
 * </p>
 * 
 * 
 */
public class EPGDispatchServiceAsync implements IEPGDispatchServiceAsync {
	
	/**
	 * Milliseconds the first queued call waits before the batch is sent; every execute made within
	 * this window joins the same request.
	 */
	private static final int DEFAULT_DELAY = 200;
	private static final String ERROR = "error";
	
	
	/**
	 * GWT RPC proxy shared by every path here: the batched list request and the single-action
	 * requests both go through it.
	 */
	private static final IEPGShadowDispatchServiceAsync dispatchService = GWT.create(IEPGShadowDispatchService.class);	 
	
	/**
	 * Non-null only while a flush is pending, which lets execute schedule at most one timer per
	 * batch.
	 */
	private Timer timer;
	/**
	 * Calls waiting for the next flush, in the order execute received them; that order is the
	 * index used to pair each call with its result.
	 */
	@SuppressWarnings("rawtypes")
	private List<RPCCall> calls = new ArrayList<RPCCall>();
	private RPCServiceCheckHandler handler = new RPCServiceCheckHandler();	
	

	private static IEPGDispatchServiceAsync instance = null;

	private EPGDispatchServiceAsync() {
		
	}

	/**
	 * get instance of dispatch service
	 * 
	 * @return instance of the service
	 */
	public static IEPGDispatchServiceAsync getInstance() {
		if(instance == null) {
			instance = new EPGDispatchServiceAsync();
		} 
		return instance;
	}

	@Override	
	public <A extends Action<R>, R extends Result> void execute(A action, final AsyncCallback<R> callback) {
		// Example: three execute calls made 50 ms apart all land in this list before the 200 ms
		// timer fires, so one server request carries three actions.
		this.calls.add(new RPCCall<A, R>(action, callback));

		if (this.timer == null) {
			this.timer = new Timer() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					// The array is built before the list is cleared, so the batch keeps its calls;
					// setting timer back to null lets the next execute start a new batch.
					execute(calls.toArray(new RPCCall[calls.size()]));
					calls.clear();
					timer = null;
				}
			};
			this.timer.schedule(DEFAULT_DELAY);
		}

	}
	
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync#execute(com.ericsson.cms.epgmgmt.shared.RPCCall[])
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void execute(final RPCCall... calls) { 
		List<Action<?>> actions = new ArrayList<Action<?>>(); 
		boolean showBusyIndicator = false; 
		for (RPCCall call : calls) {
			// UIHandler includes SilentHandler, so a batch containing either kind shows the busy
			// indicator.
			if (call.getCallback() instanceof UIHandler) {
				showBusyIndicator = true; 
			}
			actions.add(call.getAction());
		} 
		
		// Copied into a final local so the anonymous callback can pass hide the same flag that
		// show received for this batch.
		final boolean enableBusyIndicator = showBusyIndicator;
		BusyIndicatorHandler.show(showBusyIndicator);
		dispatchService.execute(actions, new AsyncCallback<List<BatchResult>>() {
			
			@Override
			public void onSuccess(List<BatchResult> results) { 
				BusyIndicatorHandler.hide(enableBusyIndicator);
				
				
				// Results pair with calls by index; a result beyond the last call ends the loop,
				// and calls with a null callback are skipped.
				for (int i = 0; i < results.size(); i++) {
					if (i  < calls.length ) {
						if (calls[i].getCallback() != null) {
							BatchResult result = results.get(i); 
							if (result.isSucceed()) {
								calls[i].getCallback().onSuccess(result.getResult());
							} else {
								handleError(result.getException(), calls[i].getCallback());							 
							}
						}
					}
					else {
						return;
					}
				}
				
			}

			@Override
			public void onFailure(Throwable caught) {
				// A transport failure hits the whole batch: one alert is shown, then every call's
				// callback receives the same exception through handleError.
				BusyIndicatorHandler.hide(enableBusyIndicator);
				GWT.log(ERROR, caught);
				PopupBuilder.alert("Fail sending request:" + caught.getMessage());
				
				for (RPCCall call : calls) {
					handleError(caught ,call.getCallback());
				}  
			}
		});
	}
	
	 
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void handleError(Throwable caught, AsyncCallback call) {
		if (call == null) {
			return;
		}
		 
		if (caught instanceof StatusCodeException) {
			StatusCodeException statusCodeException = (StatusCodeException)caught;
        	// A 302 reloads the page and returns early, so the callback is never told of the
        	// failure.
        	if (statusCodeException.getStatusCode() == 302) {
        		Window.Location.reload();
        		return;
        	} 
        	else if (statusCodeException.getStatusCode() == 503 || statusCodeException.getStatusCode() == 404) {
        		// Unlike 302, a 503 or 404 falls through after this, so the callback below still
        		// receives the error.
        		handler.handleUnavailableService();
        	} 
        }
		
		
		// UIHandler.onFailure is final and empty, so UIHandler callbacks go through handleFailure
		// and an optional popup instead.
		if (call instanceof UIHandler) { 
			UIHandler handler = (UIHandler)call;
			handleErrorForUIHandler(caught,handler); 
		} 
		else { 
			call.onFailure(caught);
		}
	}

	private void handleErrorForUIHandler(Throwable caught, UIHandler handler) {
		// A popup appears only when handleFailure returns true, as the default does. A
		// tip of "Save failed" and a message of "timeout" give "Save failed\ntimeout".
		if (handler.handleFailure(caught)) {
			
			String msg = handler.getErrorTip() != null  ? handler.getErrorTip() + "\n" + caught.getMessage() :  caught.getMessage();
			PopupBuilder.alert(msg);
		}
	}
	
	

	
	@Override	
	public <A extends Action<R>, R extends Result> void executeImmediate(A action, final AsyncCallback<R> callback) {
		// No queue and no busy indicator: after the error is logged, both outcomes go straight to
		// the plain callback, with no 302 or 503 handling.
		dispatchService.execute(action, new AsyncCallback<Result>() {
			@Override
			public void onFailure(Throwable caught) {
				GWT.log(ERROR, caught);				
				callback.onFailure(caught);
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Result result) {
				callback.onSuccess((R)result);
			}
			 
		});
	}
	
   
	@Override	
	public <A extends Action<R>, R extends Result> void executeImmediate(A action, final UIHandler<R> handler) { 
		BusyIndicatorHandler.show();
		
		dispatchService.execute(action, new AsyncCallback<Result>() {
			
			@Override
			public void onFailure(Throwable caught) {
				GWT.log(ERROR, caught);
				BusyIndicatorHandler.hide();
				handleErrorForUIHandler(caught, handler);
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Result result) {
				
				BusyIndicatorHandler.hide();
				handler.onSuccess((R)result);
			}
			
		});
	}
	
	
	@Override	
	public <A extends Action<R>, R extends Result> void executeImmediate(A action, final SilentHandler<R> handler) { 
		 
		// SilentHandler is the more specific overload, so Java picks this one over the UIHandler
		// version; failures always alert the message and never consult handleFailure.
		dispatchService.execute(action, new AsyncCallback<Result>() {
			@Override
			public void onFailure(Throwable caught) {
				GWT.log(ERROR, caught);	
				PopupBuilder.alert("\n"  + caught.getMessage());
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Result result) {
				handler.onSuccess((R)result);
			}
			
		});
	}
	
	 
}
