package com.ericsson.cms.epgmgmt.client.history;

import com.google.gwt.user.client.History;

public class EPGHistory {
	
	/**
	 * check if it's iframe
	 * @return true when the page runs inside an iframe
	 */
	public static final native boolean isIframe() /*-{
		return window.parent && window != parent;
	}-*/;
	
	/**
	 * Keeps the parent URL up to its first '#' and appends the token, so "page#old" becomes
	 * "page#rules". The parent page must have the same origin, because reading a cross-origin
	 * location href throws.
	 */
	public static final native void setParentAnchor(String historyToken) /*-{
		parent.location.href = parent.location.href.split("#")[0] + "#" + historyToken;
	}-*/;
	
	public static void newItem(String historyToken){
		newItem(historyToken, true);
	}
	
	/**
	 * Inside an iframe, issueEvent is ignored and this frame's History is left unchanged; only the
	 * parent's fragment moves.
	 */
	public static void newItem(String historyToken, boolean issueEvent){
		if(isIframe()) {
			setParentAnchor(historyToken);
		} else {
			History.newItem(historyToken, issueEvent);
		}

	}

}
