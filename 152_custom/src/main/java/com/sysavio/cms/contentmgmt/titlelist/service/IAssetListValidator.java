package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.Title;

/** Checks a title list, and an asset about to be added to one, against the rules of its kind. */
public interface IAssetListValidator {

    void validateAssetList(AssetList assetList) throws AssetListValidationException;

    void validateAssetToAdd(Title title, long assetId, AssetList assetList) throws AssetListValidationException;
}
