/*
 * Holds the site graph JSON text and its version as read from the database; both fields stay null
 * until set through the constructor or the setters.
 */
package com.ericsson.cms.sites.dependency;

public class SitesGraphResult {	
	private String sitesGraph = null;
	private Long version = null;
	
	public SitesGraphResult() {
	}
	
	public SitesGraphResult(String sitesGraph, Long version) {
		this.sitesGraph = sitesGraph;
		this.version = version;
	}
	
	public String getSitesGraph() {
		return sitesGraph;
	}
	public void setSitesGraph(String sitesGraph) {
		this.sitesGraph = sitesGraph;
	}
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}

}
