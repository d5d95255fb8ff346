/*
 * Static shortcuts that build an alert or confirm popup, set its type or callbacks, and show it
 * centered. buildAlert and buildConfirm return the popup unshown for further setup.
 */
package com.ericsson.cms.epgmgmt.client.widget.popups;

import com.ericsson.cms.epgmgmt.shared.CallbackAction;

public class PopupBuilder {
	private PopupBuilder() {
	}
	
	// Alert popup with default setting
	public static void alert(String msg) {
		buildAlert(msg).messageType(PopupMessageType.WARNING).center();
	}
	
	public static void inform(String msg) {
		buildAlert(msg).messageType(PopupMessageType.INFORMATION).center();
	}
	
	public static void confirm(String msg, CallbackAction okAction, CallbackAction cancelAction) {
		buildConfirm(msg).ok(okAction).cancel(cancelAction).center();
	}

	public static void confirmWithOkAction(String msg, CallbackAction okAction) {
		// Only OK gets a callback; Cancel keeps its default handler, which just closes the popup.
		buildConfirm(msg).ok(okAction).center();
	}
	
	public static void confirmWithCancelAction(String msg, CallbackAction cancelAction) {
		buildConfirm(msg).cancel(cancelAction).center();
	}
		
	public static AlertPopup buildAlert(String msg) {
		return new AlertPopup(msg);
	}

	public static ConfirmPopup buildConfirm(String msg) {
		return new ConfirmPopup(msg);
	}
}
