/*
 * Shared helpers for dispatchers that keep version counters per title. Each counter is a title
 * property named "<indicator>.<versionType>", where the indicator is TITLE for the title itself or
 * the value of an asset's /Fields/Identifier/Id field; a title counter, for example, is stored as
 * "TITLE.Version". Subclasses resolve an indicator first, then read or write the counter through
 * the title manager.
 */
package com.ericsson.cms.devices.content.versioncontrol;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;

public abstract class AssetVersionMessageDispatcherBase extends ContentMessageDispatcher {
	protected static final String TITLE_ID = "titleId";
	protected static final String DEFAULT_VERSION_TYPE = "Version";
	protected static final String CURRENT_PROCESS_VERSION = "CurrentProcessVersion";
	protected static final String TITLE_INDICATOR = "TITLE";
	protected static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";

	protected String getAssetIndicator(Title title, String assetId) {
		if (assetId == null || assetId.isEmpty()) {
			return TITLE_INDICATOR;
		} else {
			// A non-numeric id throws NumberFormatException, and an id not found in the title
			// throws RuntimeException.
			long assetIdLong = Long.parseLong(assetId);
			Asset asset = title.getAsset(assetIdLong);
			if (asset == null) {
				throw new RuntimeException("Can not find asset with asset id: " + assetIdLong + " in title: " + title.getId());
			}
			return asset.getField(ASSET_ID_XPATH).getValue();
		}
	}

	protected String getPropertyName(String assetIndicator, String versionType) {
		return assetIndicator + "." + versionType;
	}

	protected String getAssetVersion(Title title, String assetIndicator, String versionType) {
		String propertyName = getPropertyName(assetIndicator, versionType);
		String version = EjbServicesProvider.getTitleManager().getProperty(title.getId(), propertyName);
		// A counter that was never set reads as "0", so the first increase gives "1".
		return version == null ? "0" : version;
	}

	protected void setAssetVersion(Title title, String assetIndicator, String versionType, String newVersion) {
		String propertyName = getPropertyName(assetIndicator, versionType);
		EjbServicesProvider.getTitleManager().setProperty(title.getId(), propertyName, newVersion);
	}

	protected List<Long> getAllProcessAssetIds(Title title) {
		List<Long> assetIds = new ArrayList<Long>();
		// Only assets returned by PrepackCommonUtil.getOriginalAssets are listed, in that order.
		for (Asset asset : PrepackCommonUtil.getOriginalAssets(title)) {
			assetIds.add(asset.getId());
		}
		return assetIds;
	}
}
