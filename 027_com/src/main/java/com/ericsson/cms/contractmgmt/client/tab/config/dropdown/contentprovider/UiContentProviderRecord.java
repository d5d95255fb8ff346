/*
 * Drop-down record for a content provider that keeps the provider's name in step with the record's
 * key name. Its setKeyName override copies each new name into the wrapped provider.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.contentprovider;

import com.ericsson.cms.contractmgmt.client.model.UiContentProvider;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;

public class UiContentProviderRecord extends UiKeyNameRecord {

    private UiContentProvider uiContentProvider;

    public UiContentProviderRecord() {
        // The provider must exist before setKeyName copies the name into it.
        uiContentProvider = new UiContentProvider();
        setKeyName(new UiKeyName());
    }

    public UiContentProviderRecord(UiContentProvider uiContentProvider) {
        this.uiContentProvider = uiContentProvider;
        // Only the name is set here, and the key stays as a new UiKeyName leaves it. setKeyName
        // then copies the same name back into the provider.
        UiKeyName keyName = new UiKeyName();
        keyName.setName(this.uiContentProvider.getName());
        this.setKeyName(keyName);
    }

    @Override
    public Long getKey() {
        return getKeyName().getKey();
    }

    @Override
    public void setKeyName(UiKeyName keyName) {
        super.setKeyName(keyName);
        uiContentProvider.setName(keyName.getName());
    }

    public UiContentProvider getContentProvider() {
        return uiContentProvider;
    }

    /**
     * Replacing the provider does not copy the current key name into it.
     */
    public void setContentProvider(UiContentProvider uiContentProvider) {
        this.uiContentProvider = uiContentProvider;
    }

}
