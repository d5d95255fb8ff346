/*
 * Groups callout URLs, CMS identity and system id, identity, query id and CIS id as plain values,
 * each stored and returned unchanged by its getter and setter without checks.
 */
package com.ericsson.cms.cis.resources;

import java.util.ArrayList;
import java.util.List;

public class CISQualifiedData {
	/**
	 * These fields have package access, so classes in this package can also read or replace them
	 * directly, bypassing the setters; callOutURLs starts empty and the others start null.
	 */
	List<String> callOutURLs = new ArrayList<String>();
	String cmsIdentity = null;
	String cmsSystemId = null;
	String identity = null;
	String queryId = null;
	Integer cisId = null;
	
	public List<String> getCallOutURLs() {
		return callOutURLs;
	}
	
	public String getCmsIdentity() {
		return cmsIdentity;
	}
	
	public String getCmsSystemId() {
		return cmsSystemId;
	}
	
	public String getIdentity() {
		return identity;
	}
	
	public String getQueryId() {
		return queryId;
	}
	
	public Integer getCisId() {
		return cisId;
	}
	
	public void setCisId(Integer cisId) {
		this.cisId = cisId;
	}
	
	public void setCallOutURLs(List<String> callOutURLs) {
		this.callOutURLs = callOutURLs;
	}
	
	public void setCmsIdentity(String cmsIdentity) {
		this.cmsIdentity = cmsIdentity;
	}
	
	public void setCmsSystemId(String cmsSystemId) {
		this.cmsSystemId = cmsSystemId;
	}
	
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	
	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
}
