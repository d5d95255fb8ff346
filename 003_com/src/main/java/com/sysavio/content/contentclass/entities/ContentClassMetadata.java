package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata rules of a content class (or of a partner of it): its assets and its reference
 * title.
 */
public class ContentClassMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ContentClassAsset> assetList = new ArrayList<ContentClassAsset>();
	private ReferenceTitle referenceTitle;

	public List<ContentClassAsset> getAssetList() {
		return assetList;
	}

	public void addAsset(ContentClassAsset asset) {
		assetList.add(asset);
	}

	/**
	 * @return the asset with the path, or null
	 */
	public ContentClassAsset getAsset(String path) {
		for (ContentClassAsset a : assetList) {
			if (a.getPath() != null && a.getPath().equals(path)) {
				return a;
			}
		}
		return null;
	}

	public ReferenceTitle getReferenceTitle() {
		return referenceTitle;
	}

	public void setReferenceTitle(ReferenceTitle referenceTitle) {
		this.referenceTitle = referenceTitle;
	}

	/**
	 * @return whether there are no assets and no reference title
	 */
	public boolean isEmpty() {
		return assetList.isEmpty() && referenceTitle == null;
	}

	public ContentClassMetadata createCopy() {
		ContentClassMetadata copy = new ContentClassMetadata();
		for (ContentClassAsset a : assetList) {
			copy.addAsset(a.createCopy());
		}
		copy.referenceTitle = (referenceTitle != null) ? referenceTitle.createCopy() : null;
		return copy;
	}
}
