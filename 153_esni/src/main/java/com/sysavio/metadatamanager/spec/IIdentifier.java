package com.sysavio.metadatamanager.spec;

import java.util.Map;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * The key values that identify an asset in a specification (e.g. provider id and asset id), and
 * the stored asset they point at.
 */
public interface IIdentifier {

    /** The key values by key name. */
    Map<String, String> getSpecIdentifiers();

    /** Whether all key values are present. */
    boolean isValidIdentifier();

    /** The id of the stored asset with these key values, or null when there is none. */
    TTVId getAssetTTVId() throws SearchException;

    /** The stored asset with these key values, or null when there is none. */
    Asset getAsset() throws SearchException;
}
