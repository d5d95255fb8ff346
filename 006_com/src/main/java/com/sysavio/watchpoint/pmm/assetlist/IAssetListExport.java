package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.watchpoint.pmm.entities.IAssetList;

import org.w3c.dom.Document;

/** Exports an asset list, with the metadata of its titles in a specification, as an XML document. */
public interface IAssetListExport<E extends IAssetList> {

    Document export(E entity, String spec);
}
