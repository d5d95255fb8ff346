/*
 * Carries the outcome of one MediaFirst call: a Boolean result, a message, a status code, two
 * request ids and an optional custom error text. All fields are nullable and set through setters.
 * Helpers derive a single request id and a status-prefixed message from them.
 */
package com.ericsson.cms.mediafirst.client;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class MediaFirstResponse {
	/**
	 * Boxed, so it stays null when never set. Unboxing a null here throws, so
	 * Boolean.TRUE.equals(getResult()) is the null-tolerant test.
	 */
	private Boolean result;
	private String message;
	private Integer statusCode;
	private String xmrRequestId;
	private String xicid;
	private String customizedErrorMessage;

	/**
	 * Leaves every field null.
	 */
	public MediaFirstResponse() {
	}

	public MediaFirstResponse(Boolean result, String message) {
		this.result = result;
		this.message = message;
	}

	/**
	 * Prefers xmrRequestId, falls back to xicid, and otherwise returns an empty string. Blank
	 * covers null, empty and whitespace-only, so an xmrRequestId of spaces with xicid abc yields
	 * abc.
	 */
	public String buildMfRequestId() {
		String mfRequestId = "";
		if(StringUtils.isNotBlank(this.getXmrRequestId())){
			mfRequestId = this.getXmrRequestId();
		} else if (StringUtils.isNotBlank(this.getXicid())){
			mfRequestId = this.getXicid();
		}
		return mfRequestId;
	}

	/**
	 * Status 404 with message Not found gives "Status Code: 404. Not found". A null status code or
	 * message prints as null instead of failing.
	 */
	public String messageWithStatusCode() {
		return String.format("Status Code: %d. %s", this.getStatusCode(), this.getMessage());
	}

	@Override
	public String toString() {
		// Lists every field by reflection, nulls included, prefixed by the short class name.
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public String getXmrRequestId() {
		return xmrRequestId;
	}

	public void setXmrRequestId(String xmrRequestId) {
		this.xmrRequestId = xmrRequestId;
	}

	public String getXicid() {
		return xicid;
	}

	public void setXicid(String xicid) {
		this.xicid = xicid;
	}

	public String getCustomizedErrorMessage() {
		return customizedErrorMessage;
	}

	public void setCustomizedErrorMessage(String customizedErrorMessage) {
		this.customizedErrorMessage = customizedErrorMessage;
	}
}
