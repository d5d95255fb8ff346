/*
 * Carries one CIS notification response (its XML text, CIS id and callout URLs), stored and read
 * back through getters and setters that do no checks.
 */
package com.ericsson.cms.cis.resources;

import java.util.ArrayList;
import java.util.List;

public class CISNotificationResponse {
	/**
	 * Starts as an empty list rather than null; getCalloutUrls returns this same list, so edits
	 * made by callers change it here.
	 */
	private List<String> calloutUrls = new ArrayList<String>();
	private String cisNotificationResponseXML = null;
	private Integer cisId = null;
	
	public List<String> getCalloutUrls() {
		return calloutUrls;
	}
	
	public void setCalloutUrls(List<String> calloutUrls) {
		this.calloutUrls = calloutUrls;
	}
	
	public Integer getCisId() {
		return cisId;
	}
	
	public void setCisId(Integer cisId) {
		this.cisId = cisId;
	}
	
	public String getCisNotificationResponseXML() {
		return cisNotificationResponseXML;
	}
	
	public void setCisNotificationResponseXML(String cisNotificationResponseXML) {
		this.cisNotificationResponseXML = cisNotificationResponseXML;
	}

}
