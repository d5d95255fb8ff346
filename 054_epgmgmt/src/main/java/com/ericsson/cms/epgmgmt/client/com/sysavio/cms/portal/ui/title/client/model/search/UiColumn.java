package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A display column of a saved title search (UITitleSearchBase), sent over GWT RPC.
 */
public class UiColumn implements IsSerializable {
}
