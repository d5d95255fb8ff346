/*
 * Marker for nodes of a title search filter tree, serializable over GWT RPC.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public interface IUITitleFilterNode extends IsSerializable {
}
