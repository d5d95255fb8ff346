/*
 * Keys for asset search criteria. Each constant is paired with the string that toString returns,
 * so callers get keys such as "allDescendantAssetFields" rather than the constant name.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

public enum AssetSearchKey {
    ASSET_ROOT("root"),
    ASSET_STATE("state"),
    FIELDS("fields"),
    ALL_DESCENDANT_FIELDS("allDescendantAssetFields"),
    TTV_XPATH("ttvXPath"),
    PARENT_ASSET("parentAsset"),
    ASSET_ID("id"),
    ASSET_TYPE("type"),
    FIELD_VALUE("value");

    private String key;

    /**
     * private constructor
     * @param key asset search key
     */
    private AssetSearchKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
