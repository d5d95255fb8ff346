/*
 * Keys for title search criteria. toString returns the paired string, for example "isActive" for
 * TITLE_STATE.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

public enum TitleSearchKey {
    TITLE_ID("id"),
    TITLE_STATE("isActive"),
    TITLE_STATUS("status");

    private String key;

    /**
     * default
     * @param key
     */
    private TitleSearchKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }

}
