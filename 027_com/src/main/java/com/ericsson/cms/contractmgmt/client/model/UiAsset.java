/*
 * Describes one asset a licence can list, keyed by a nullable Long, with provider and package ids
 * held as text.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A title a licence covers.
 */
public class UiAsset implements IsSerializable {

    /**
     * Null until set; the one-argument constructor fills only this field and leaves the text
     * fields null.
     */
    private Long key;
    private String name;
    /**
     * Plain text, with no check against any content provider here.
     */
    private String providerId;
    private String packageAssetId;

    public UiAsset() {
    }

    public UiAsset(Long key) {
        this.key = key;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getPackageAssetId() {
        return packageAssetId;
    }

    public void setPackageAssetId(String packageAssetId) {
        this.packageAssetId = packageAssetId;
    }
}
