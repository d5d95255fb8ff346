/*
 * Keeps UiKeyName's key and name, as a distinct serializable type for languages.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A language.
 */
public class UiLanguage extends UiKeyName implements IsSerializable {

    public UiLanguage() {
    }

    public UiLanguage(Long key) {
        super(key);
    }

}
