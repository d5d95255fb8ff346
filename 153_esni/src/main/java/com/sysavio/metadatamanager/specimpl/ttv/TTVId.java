/*
 * Holds an asset's identifier string, either given directly or read from the asset's first field
 * at ASSET_ID_XPATH.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;

/**
 * The TTV identifier of an asset: the value of its /Fields/Identifier/Id field.
 */
public class TTVId {

    public static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";

    private final String id;

    public TTVId(String id) {
        this.id = id;
    }

    public TTVId(Asset asset) {
        Field field = asset.getFirstField(ASSET_ID_XPATH);
        // An asset without that field gets a null id, and toString then returns null too.
        this.id = field == null ? null : field.getValue();
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
