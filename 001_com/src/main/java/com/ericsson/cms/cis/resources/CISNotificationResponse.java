/*
 * Holds the result of handling a notification: a list of callout URLs and the response XML as a
 * string, each read and replaced through a plain getter and setter with no checks.
 */
package com.ericsson.cms.cis.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Represents the CIS response from processing a notification event.
 *
 */
public class CISNotificationResponse {

	/**
	 * Starts as an empty mutable list, so callers can add to it without a null check until the
	 * setter replaces it.
	 */
	private List<String> calloutUrls = new ArrayList<String>();
	/**
	 * Stays null until setCisNotificationResponseXML is called.
	 */
	private String cisNotificationResponseXML = null;
	
	public List<String> getCalloutUrls() {
		return calloutUrls;
	}
	/**
	 * Keeps the given list reference rather than copying it; passing null makes getCalloutUrls
	 * return null.
	 */
	public void setCalloutUrls(List<String> calloutUrls) {
		this.calloutUrls = calloutUrls;
	}
	public String getCisNotificationResponseXML() {
		return cisNotificationResponseXML;
	}
	public void setCisNotificationResponseXML(String cisNotificationResponseXML) {
		this.cisNotificationResponseXML = cisNotificationResponseXML;
	}

}
