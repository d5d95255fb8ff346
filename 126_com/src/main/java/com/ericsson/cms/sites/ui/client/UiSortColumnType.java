/*
 * RPC-serializable kind of sort column, carried by UiTargetedTitlesRequest with the column name.
 */
package com.ericsson.cms.sites.ui.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiSortColumnType implements IsSerializable {

	TITLE,
	METADATA,
	SITE

}
