package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/** Where a search column's field lives; the same names as the search's FieldType. */
public enum UIFieldType implements IsSerializable {
    ASSET, PMM_TITLE, SITE, LICENSE, ENHANCEMENT
}
