package com.ericsson.cms.prepack.common;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Map;

/**
 * {@link AssetPlatformKeyDecider} decides platform key for an Asset
 *
 */
public class AssetPlatformKeyDecider {

    protected String keySeparator;

    /** The title's assets by asset id, for subclasses that load it once per decider. */
    protected Map<String, Asset> assetIdMap = new java.util.HashMap<String, Asset>();

    public AssetPlatformKeyDecider(String keySeparator) {
        this.keySeparator = keySeparator;
    }

    /**
     * Decide the platform key for an Asset.
     *
     * @param title
     *            the title which contains all Assets
     * @param assetDbId
     *            the Id of the Asset to decide platform key
     * @return platform key
     */
    public String decidePlatformKey(Title title, long assetDbId) {
        Asset asset = title.getAsset(assetDbId);
        return decidePlatformKey(title, asset);
    }

    public String decidePlatformKey(Title title, Asset asset) {
        Map<String, Asset> assetIdMap = PrepackCommonUtil.getAssetIdMap(title);
        Field f;
        // 1. Get platform
        String platform = "";
        if ((f = asset.getFirstField(MetadataFieldConstants.FIELD_PLATFORM)) != null) {
            platform = f.getValue();
        }

        // 2. get Source Asset ID
        String sourceAssetId = "";
        if ((f = asset.getFirstField(MetadataFieldConstants.FIELD_SOURCE_ASSET_ID)) != null) {
            sourceAssetId = f.getValue();
        }

        // 3. get Current asset Id
        String assetId = "";
        if ((f = asset.getFirstField(MetadataFieldConstants.FIELD_ASSET_ID)) != null) {
            assetId = f.getValue();
        }

        // remove the sourceAssetId if it is the same as assetId
        if (sourceAssetId.equals(assetId)) {
            sourceAssetId = "";
        }

        // Example with separator "-": a MOVIE with platform "HD" gives "MOVIE-HD". An encrypted
        // child with no platform gives "MOVIE-HD-ENCRYPT".
        if (sourceAssetId.isEmpty()) {
            // if current asset is an original asset, the key is its asset type
            // plus its platform, if any
            if (!platform.isEmpty()) {
                return asset.getAssetType().toUpperCase() + keySeparator + platform;
            } else {
                return asset.getAssetType().toUpperCase();
            }
        } else { // if current asset is a derived asset, resolve the key of its
                 // source asset recursively
            Asset sourceAsset = assetIdMap.get(sourceAssetId);
            String parentAssetPlatformKey;
            if (sourceAsset != null) {
                parentAssetPlatformKey = decidePlatformKey(title, sourceAsset.getId());
            } else {
                // A source id with no matching asset still yields a key, prefixed with "NONE".
                parentAssetPlatformKey = "NONE";
            }
            // if parent platform key is empty, no need to add key separator
            return (parentAssetPlatformKey.isEmpty() ? "" : parentAssetPlatformKey + keySeparator)
                    + (platform.isEmpty() ? "ENCRYPT" : platform.replace(keySeparator,
                            MetadataFieldConstants.PLATFORM_KEY_SEPARATOR_REPLACER));
        }
    }
}
