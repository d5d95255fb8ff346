package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;

/** Compares asset trees (two titles, two revisions of one, a title and its copy). */
public interface IAssetCompareService {

    IAssetCompareReport compareAssets(Asset asset1, Asset asset2);
}
