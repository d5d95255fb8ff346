/*
 * Carries an HTTP error as the error_info XML root. Field access is set, so JAXB binds the three
 * annotated fields to http_status_code, error_message and request_url and ignores the getters and
 * setters. Their names (status, errorMsg, url) therefore have no effect on the XML.
 */
package com.ericsson.cms.epgmgmt.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "error_info")
@XmlAccessorType(XmlAccessType.FIELD)
public class HTTPErrorInfo {

	public HTTPErrorInfo () {
		
	}
	public HTTPErrorInfo (int status, String error, String url) {
		this.httpStatusCode = status;
		this.errorMessage = error;
		this.requestUrl = url;
	}
	
	
	public int getStatus() {
		return httpStatusCode;
	}
	public void setStatus(int status) {
		this.httpStatusCode = status;
	}
	public String getErrorMsg() {
		return errorMessage;
	}
	public void setErrorMsg(String error) {
		this.errorMessage = error;
	}
	public String getUrl() {
		return requestUrl;
	}
	public void setUrl(String url) {
		this.requestUrl = url;
	}
	
	@XmlElement(name = "http_status_code")
	private int httpStatusCode;
	@XmlElement(name = "error_message")
	private String errorMessage;
	@XmlElement(name = "request_url")
	private String requestUrl;
}
