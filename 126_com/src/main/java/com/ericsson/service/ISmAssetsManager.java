/*
 * Local EJB view of SmAssets keyed by an SmAssetsId: besides storage it maps an asset id,
 * optionally with a site id, to its License, lists associated assets and disassociates an asset.
 */
package com.ericsson.service;

import com.ericsson.ejb.License;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ISmAssetsManager {

	void persist(SmAssets transientInstance);

	void remove(SmAssets persistentInstance);

	SmAssets merge(SmAssets detachedInstance);

	SmAssets findById(SmAssetsId id);

	License getLicenseByAssetId(long assetId);

	License getLicenseByAssetIdSiteId(long assetId, long siteId);

	List<SmAssets> getAssociatedAssetsList(long assetId);

	void disAssociateAsset(long assetId);
}
