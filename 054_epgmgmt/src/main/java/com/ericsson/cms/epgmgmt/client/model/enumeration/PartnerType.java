package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Kind of EPG partner as the screens know it: a provider sends guide data, a receiver gets exports.
 */
public enum PartnerType implements IsSerializable {
	Provider, Receiver
}
