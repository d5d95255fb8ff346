package com.sysavio.cms.contentmgmt.titlelist.service;

import java.util.List;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;

/** The title lists (bound as cms/AssetListManager/local). */
public interface IAssetListManager {

    AssetList get(long id);

    List<AssetList> getAllAssetLists();

    /** Exports the list with its kind's exporter and gives the path of the file written. */
    String export(long id, String dirPath) throws AssetListExporterException;
}
