/*
 * Checked exception that carries a list of error messages instead of one detail string. Its
 * getMessage reports that list, so the messages added through the constructors or
 * addValidationMessage are what callers see when it is logged or shown.
 */
package com.ericsson.cms.epgmgmt.service;

import java.util.ArrayList;
import java.util.List;

public class EpgmgmtException extends Exception {
	private static final long serialVersionUID = 7834975863750508153L;

	private List<String> errorMessages = new ArrayList<String>();

	public EpgmgmtException() {
		super();
	}
	
	/**
	 * The string argument becomes the first entry of the message list that getMessage reports.
	 */
	public EpgmgmtException(String s) {
		super();
		// The no-argument constructor leaves the list empty, so getMessage gives "[]". With this
		// constructor and "x" it gives "[x]".
		errorMessages.add(s);
	}

	public EpgmgmtException(List<String> validationMessages) {
		super();
		setValidationMessages(validationMessages);
	}
	
	public List<String> getValidationMessages() {
		return errorMessages;
	}

	public void setValidationMessages(List<String> validationMessages) {
		// A null argument empties the current list rather than storing null, so later calls to
		// getMessage and addValidationMessage still have a list to work on. A non-null list is
		// kept by reference, so a later add writes into the caller's own list.
		if(validationMessages==null){
			errorMessages.clear();
		} else {
			this.errorMessages = validationMessages;
		}
	}

	public void addValidationMessage(String validationMessage) {
		this.errorMessages.add(validationMessage);
	}
	
	@Override
	public String getMessage() {
		// The list's toString gives the format, so messages "a" and "b" come out as "[a, b]".
		return errorMessages.toString();
	}

}
