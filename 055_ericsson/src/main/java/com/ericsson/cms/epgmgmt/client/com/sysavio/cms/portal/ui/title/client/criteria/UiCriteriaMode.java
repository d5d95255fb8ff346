/*
 * Two criteria modes; in SERIES mode EPG tree objects support no criteria type.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiCriteriaMode implements IsSerializable {EPISODE, SERIES}
