package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Defines UI field types
 * 
 */
public enum UIFieldType implements IsSerializable {
    /** Represents a field of Asset */
    ASSET,
    /** Represents a field from Generic Title */
    PMM_TITLE,
    /** Represents a field from data fields attached to Site */
    SITE,
    /** Represents a field from data fields attached to License */
    LICENSE,
    /** Represents a field of Enhancement */
    ENHANCEMENT,
    /** Represents a field of EPG */
    EPG
}
