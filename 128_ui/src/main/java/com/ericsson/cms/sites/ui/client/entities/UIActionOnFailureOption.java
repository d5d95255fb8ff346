package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Option to specify what to do when acquiring site configs fails.
 */
public enum UIActionOnFailureOption
    implements IsSerializable
{
	/**
	 * Only one option exists, so every failure leads to a retry.
	 */
	RETRY
}
