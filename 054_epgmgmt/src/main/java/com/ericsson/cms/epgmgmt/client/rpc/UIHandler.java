package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.shared.Result;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * An UI handler to handle error with popup messages
 * 
 */
public abstract class UIHandler<T extends Result> implements AsyncCallback<T> {
	
	
	/**
	 * When null, failure popups show only the exception message, with no leading tip line.
	 */
	private String errorTip = null;
	
	
	
	
	/**
	 * @param errorTip
	 */
	public UIHandler(String errorTip) { 
		this.errorTip = errorTip;
	}
	
	
	/**
	 * Default constructor
	 */
	public UIHandler() { 
		
	}
	
	/**
	 * get error tip
	 * 
	 * @return the error tip string
	 */
	public String getErrorTip() {
		return errorTip;
	}

	/**
	 * set error tip
	 * 
	 * @param errorTip the tip text to set
	 */
	public void setErrorTip(String errorTip) {
		this.errorTip = errorTip;
	}
	
	 
	/**
	 * This method is designed not to be overridden
	 */
	@Override
	public final void onFailure(Throwable caught) {
	
		
	}
	
	/**
	 * handle failure details and decides whether it needs popups
	 * 
	 * @param caught the Throwable 
	 * @return the status of handling
	 */
	protected boolean handleFailure(Throwable caught) {
		// By default the dispatcher alerts the tip and the message. Subclasses that handle the
		// failure themselves return false to suppress the popup.
		return true;
	}

}
