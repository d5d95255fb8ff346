package com.ericsson.cms.prepack.common;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *         This class holds utilities for prepack assets.
 */
public class PrepackCommonUtil {

	public static AssetType[] ORIGINAL_ASSET_TYPES = new AssetType[] {
	        AssetType.MOVIE, AssetType.PREVIEW, AssetType.POSTER,
            AssetType.BOXCOVER };

	public static AssetType[] ALL_PREPACK_ASSET_TYPES = new AssetType[] {
	        AssetType.MOVIE,
            AssetType.PREVIEW,
            AssetType.POSTER,
            AssetType.BOXCOVER,
            AssetType.ENCRYPTED };

	public static final String ORIGINAL = "ORIGINAL";
	public static final String TRANSCODE = "TRANSCODE";

	private PrepackCommonUtil() {

	}

	/** The path of the file of that name in the folder (one separator between them). */
	public static String getFilePath(String dir, String fileName) {
		return dir.endsWith("/") || dir.endsWith(java.io.File.separator) ? dir + fileName : dir + java.io.File.separator + fileName;
	}

	/** The folder part of a file path or URL (up to its last separator). */
	public static String getFileParentPath(String filePath) {
		int i = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf(java.io.File.separatorChar));
		return i < 0 ? "" : filePath.substring(0, i);
	}

	/**
	 * Get all original assets (movie, preview, poster, boxCover, encrypted)
	 *
	 * @param title
	 *            The Title handled by current prepack
	 * @param isIncludeEncrypted
	 *            if the return list should include encrypted assets
	 * @return List of ORIGINAL assets (movie, preview, poster, boxCover), if
	 *         isIncludeEncrypted==true, it also contains ENCRYPTED
	 */
	public static List<Asset> getOriginalAssets(Title title, boolean isIncludeEncrypted) {
		List<Asset> originalAssets = new ArrayList<Asset>();

		// ORIGINAL Assets should not have source asset id
		for (AssetType assetType : ORIGINAL_ASSET_TYPES) {
			for (Asset asset : title.getAssets(assetType.name())) {
				String sourceAssetId = nullSafeGetFieldValue(asset, MetadataFieldConstants.FIELD_SOURCE_ASSET_ID, "");
				if (sourceAssetId.isEmpty()) {
					originalAssets.add(asset);
				}
			}
		}

		// Encrypted Assets are added regardless of source asset id
		if (isIncludeEncrypted) {
			// Encrypted assets are added whether or not they have a source id.
			originalAssets.addAll(title.getAssets(AssetType.ENCRYPTED.name()));
		}

		return originalAssets;
	}

	/**
	 * Get all original assets (movie, preview, poster, boxCover)
	 *
	 * @param title
	 *            The Title handled by current prepack
	 * @return List of ORIGINAL assets (movie, preview, poster, boxCover)
	 */
	public static List<Asset> getOriginalAssets(Title title) {
		return getOriginalAssets(title, false);
	}

	/**
	 * Get All prepack Assets, including MOVIE, PREVIEW, POSTER, BOXCOVER,
	 * ENCRYPTION Assets
	 *
	 * @param title
	 *            title Title handled by current prepack
	 * @return All prepack assets
	 */
	public static List<Asset> getAllPrepackAssets(Title title) {
		List<Asset> allPrepackAssets = new ArrayList<Asset>();

		for (AssetType assetType : ALL_PREPACK_ASSET_TYPES) {
			allPrepackAssets.addAll(title.getAssets(assetType.name()));
		}

		return allPrepackAssets;
	}

	/**
	 * Find Asset in Title Def by UID
	 *
	 * @param title
	 *            The Title handled by current prepack.
	 * @param assetId
	 *            The Asset Id field of an asset in metadata
	 * @return Asset asset The Asset whose Asset Id is equal to assetId, or null
	 *         if no such Asset can be found
	 */
	public static Asset findAssetByAssetId(Title title, String assetId) {
		for (Asset asset : title.getAllAssets(false)) {
			String assetIdValue = nullSafeGetFieldValue(asset, MetadataFieldConstants.FIELD_ASSET_ID, "");
			if (assetIdValue.equals(assetId)) {
				return asset;
			}
		}

		return null;
	}

	public static Map<String, Asset> getAssetIdMap(Title title) {
		Map<String, Asset> assetIdMap = new HashMap<String, Asset>();
		for (Asset asset : getAllPrepackAssets(title)) {
			String assetIdValue = nullSafeGetFieldValue(asset, MetadataFieldConstants.FIELD_ASSET_ID, "");
			// Assets lacking an id share the "" key, and for duplicate ids the last asset wins.
			assetIdMap.put(assetIdValue, asset);
		}
		return assetIdMap;
	}

	public static String nullSafeGetFieldValue(Asset ast, String xpath) {
		if (null == ast || null == xpath) {
			return "";
		}
		Field fd = ast.getFirstField(xpath);
		return (fd != null ? fd.getValue() : "");
	}

	/**
	 * The two-argument overload never returns null, so the default is never used.
	 */
	public static String nullSafeGetFieldValue(Asset ast, String xpath, String defaultValue) {
		String value = nullSafeGetFieldValue(ast, xpath);
		return (value != null ? value : defaultValue);
	}

	public static Asset getParent(Title title, Asset curAsset) {
	    Asset parentAsset = null;
	    if (curAsset == null || title == null) {
	        return parentAsset;
	    }
	    List<Asset> allAssets = getAllPrepackAssets(title);
	    // If the current asset has no source id, it has no parent.
	    String parentAssetId = nullSafeGetFieldValue(curAsset, MetadataFieldConstants.FIELD_SOURCE_ASSET_ID,"");
	    for (Asset asset : allAssets) {
	        String assetId = nullSafeGetFieldValue(asset,MetadataFieldConstants.FIELD_ASSET_ID,"");
	        if (!parentAssetId.isEmpty() && parentAssetId.equals(assetId)) {
	            parentAsset = asset;
	            break;
	        }
	    }
	    return parentAsset;
	}

    public static List<String> getParentInHierarchy(Title title, Asset curAsset) {
        List<String> parents = new ArrayList<String>();

        if (curAsset == null || title == null) {
            return parents;
        }

        List<Asset> allAssets = getAllPrepackAssets(title);
        Asset tempAsset = curAsset;
        boolean parentExists = true;

        // Follows source ids upward and lists the ancestors' database ids, nearest first. A cycle
        // in source ids would loop forever.
        while (parentExists) {
            parentExists = false;
            String parentAssetId = nullSafeGetFieldValue(tempAsset, MetadataFieldConstants.FIELD_SOURCE_ASSET_ID,"");

            for (Asset asset : allAssets) {
                String assetId = nullSafeGetFieldValue(asset,MetadataFieldConstants.FIELD_ASSET_ID,"");

                if (!parentAssetId.isEmpty() && parentAssetId.equals(assetId)) {
                    parents.add(String.valueOf(asset.getId()));
                    tempAsset = asset;
                    parentExists = true;
                    break;
                }
            }
        }
        return parents;
    }

    public static List<Asset> getAssetsByPlatformKey(Title title, String platformKey) {
        Map<String, List<Asset>> platformKeyAssetMap = (new PlatformKeyAssetMappingGenerator())
                .getPlatformKeyAssetMapping(title);
        // Returns null when no asset has the key.
        return platformKeyAssetMap.get(handleOldFormatPlatformKey(platformKey));
    }

    /** For handling platform key old format */
    private static String handleOldFormatPlatformKey(String platformKey) {
        // The "-ORIGINAL" and "-TRANSCODE" suffixes are removed and braced parts are masked with
        // "-" as the separator, for example "MOVIE-{a-b}" becomes "MOVIE-a##@##b".
        platformKey = platformKey.replace("-" + ORIGINAL, "");
        platformKey = platformKey.replace("-" + TRANSCODE, "");
        platformKey = new AssetPlatformKeyParser().parsePlatformKey(platformKey, "-");
        return platformKey;
    }

}
