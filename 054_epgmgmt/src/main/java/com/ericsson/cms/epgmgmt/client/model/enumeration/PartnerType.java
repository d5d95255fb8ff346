package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Kind of EPG partner as the screens know it: a provider sends guide data, a receiver gets exports.
 */
public enum PartnerType implements IsSerializable {
	Provider("epgProvider"), Receiver("epgReceiver");

	private String localizeKey;

	private PartnerType(String key) {
		this.localizeKey = key;
	}

	/**
	 * Key for the localized label of this partner type.
	 */
	public String getLocalizeKey() {
		return localizeKey;
	}
}
