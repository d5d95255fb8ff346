package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Marker interface that identifies root objects that can be returned to the client when performing
 * title filter searches.
 * 
 */
public interface IUITitleFilterNode extends IsSerializable {

}
