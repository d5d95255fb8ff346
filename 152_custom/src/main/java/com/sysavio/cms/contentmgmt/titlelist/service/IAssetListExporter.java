package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;

/** Writes a title list out in a target format. */
public interface IAssetListExporter {

    /** Writes the list into the folder and gives the path of the file written. */
    String export(AssetList assetList, String dirPath) throws AssetListExporterException;
}
