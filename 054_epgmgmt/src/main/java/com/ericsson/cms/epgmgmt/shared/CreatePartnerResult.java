/*
 * Outcome of partner creation: a partner id, or a list of validation messages; isFailed tells the
 * two apart.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.util.ArrayList;
import java.util.List;

public class CreatePartnerResult implements Result {

	private long partnerId;
	/**
	 * Defaults to an empty list, so a result built with only an id reports not failed.
	 */
	private List<String> validationMessages = new ArrayList<String>();

	public CreatePartnerResult() {
	}

	public CreatePartnerResult(long partnerId) {
		this.partnerId = partnerId;
	}

	public CreatePartnerResult(List<String> validationMessages) {
		this.validationMessages = validationMessages;
	}

	public long getPartnerId() {
		return partnerId;
	}

	/**
	 * True only for a non-null, non-empty list: one message gives true, while null or empty gives
	 * false whatever partnerId holds.
	 */
	public boolean isFailed() {
		return validationMessages != null && !validationMessages.isEmpty();
	}

	public CreatePartnerResult setPartnerId(long partnerId) {
		this.partnerId = partnerId;
		return this;
	}

	public List<String> getValidationMessages() {
		return validationMessages;
	}

	public void setValidationMessages(List<String> validationMessages) {
		this.validationMessages = validationMessages;
	}
}
