package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * Stores and reads asset trees in the internal (TTV) data model: each save of a tree is a new
 * revision of its document, a draft revision or not. It also compares trees (revisions, copies).
 */
public interface ITTVDataModelHandler extends IAssetCompareService {

    /** Stores the tree as the next revision and gives the stored tree. */
    Asset saveAsset(Asset asset, boolean draft) throws MetadataException;

    /** The latest revision of the document's tree. */
    Asset getAsset(TTVId ttvId) throws SearchException;

    /** The tree of the given revision of the document. */
    Asset getAsset(TTVId ttvId, String version) throws SearchException;

    /** The asset of the id, with the tree below it. */
    Asset getAsset(long assetId) throws SearchException;

    /** The latest revision of the document's tree, also when the document is deleted. */
    Asset getDeletedAsset(TTVId ttvId, boolean includeDrafts) throws SearchException;

    /** Deletes the document of the tree. */
    void delete(Asset asset) throws SearchException;
}
