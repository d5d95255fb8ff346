/*
 * Source area that a filter field belongs to, serializable for GWT RPC.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIFieldType implements IsSerializable {
  ASSET, PMM_TITLE, SITE, LICENSE, ENHANCEMENT, EPG;
}
