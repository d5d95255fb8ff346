package com.ericsson.scac.cms.edgeware.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview clips of the barker channel export.
 */
public class AssetList {

	private List<Asset> assets = new ArrayList<Asset>();

	public List<Asset> getAssets() {
		return assets;
	}

	public void setAssets(List<Asset> assets) {
		this.assets = assets;
	}

	public void addAsset(Asset item) {
		assets.add(item);
	}
}
