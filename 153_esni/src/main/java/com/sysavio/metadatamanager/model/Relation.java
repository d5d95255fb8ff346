package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * A link from an asset to one of its children.
 */
public class Relation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Asset targetAsset;

    public Relation() {
    }

    public Relation(Asset targetAsset) {
        this.targetAsset = targetAsset;
    }

    public Asset getTargetAsset() {
        return targetAsset;
    }

    public void setTargetAsset(Asset targetAsset) {
        this.targetAsset = targetAsset;
    }
}
