/*
 * Restores asset identifiers for a title: each asset found by the configured lookup keys gets its
 * Id replaced by its SourceAssetId, which is then cleared. It expects MetadataHandlerBuilder to
 * have set its configs first.
 */
package com.ericsson.cms.devices.content.metadata.handler;

import com.ericsson.cms.devices.content.util.AssetIdHelper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handler to restore the original asset id from the source asset id field.
 *
 */
public class ReplaceWithOrigAssetIdHandler extends TitleMetadataHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ReplaceWithOrigAssetIdHandler.class));
	private static final String ASSET_LOOKUP_KEYS = "assetLookupKeys";


	/**
	 * replace asset ids with source asset ids in title
	 */
	@Override
	public void processTitleMetadata(Title title) {
		try {
			logger.debug("Get asset by keys " + getConfig(ASSET_LOOKUP_KEYS));
			// The configured "assetLookupKeys" value is passed as the key to match under
			// "PLATFORM_KEY"; getConfig fails if configs were never set.
			List<Asset> assets = AssetIdHelper.findAllAssetsByLookupKeys(title, "PLATFORM_KEY", getConfig(ASSET_LOOKUP_KEYS));
			logger.debug(assets.size() + " assets found for \"" + getConfig(ASSET_LOOKUP_KEYS) + "\"");
			for (Asset asset : assets){
				Field srcField = asset.getField("/Fields/Derived/SourceAssetId");
				Field assetIdField = asset.getField("/Fields/Identifier/Id");
				String assetId = assetIdField == null ? "": assetIdField.getValue();
				String sourceAssetId = srcField == null ? "": srcField.getValue();
				// Missing fields count as empty, so assets with no source id are skipped. For
				// example, Id "A1" with SourceAssetId "S9" becomes Id "S9" with an empty source,
				// so a second run leaves that asset unchanged.
				if (!sourceAssetId.isEmpty()){
					logger.info("Updating /Fields/Identifier/Id from " + assetId + " to " + sourceAssetId);
					asset.updateFieldValue("/Fields/Identifier/Id",sourceAssetId);
					logger.info("Updating /Fields/Derived/SourceAssetId to empty");
					asset.updateFieldValue("/Fields/Derived/SourceAssetId", "");
				}
			}
		} catch (Exception e) {
			logger.error("fail to process title metadta, error " + e.getMessage());
			// Wrapped unchecked because processTitleMetadata declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
