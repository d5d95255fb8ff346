package com.ericsson.cms.devices.content.util;

import com.ericsson.cms.prepack.common.AssetPlatformKeyParser;
import com.ericsson.cms.prepack.common.PlatformKeyAssetMappingGenerator;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Static helpers that resolve a title's assets from lookup keys of type ASSET_TYPE, PLATFORM_KEY
 * or ASSET_ID, and that find derived assets.
 */
public class AssetIdHelper {

    private static final String ORIGINAL = "ORIGINAL";
    private static final String TRANSCODE = "TRANSCODE";
    private static final String ASSET_LOOKUP_KEY_TYPE_ASSET_TYPE = "ASSET_TYPE";
    private static final String ASSET_LOOKUP_KEY_TYPE_PLATFORM_KEY = "PLATFORM_KEY";
    private static final String ASSET_LOOKUP_KEY_TYPE_ASSET_ID = "ASSET_ID";

    private static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";
    private static final String SOURCE_ASSET_ID_XPATH = "/Fields/Derived/SourceAssetId";

    private AssetIdHelper() {
    }
    /**
     * find the assets of the title for a comma separated list of lookup keys<br>
     * the lookup key "ALL" returns all prepack assets of the title
     * 
     * @param title
     * @param assetLookupKeyType
     * @param assetLookupKeys
     * @return
     */
    public static List<Asset> findAllAssetsByLookupKeys(Title title, String assetLookupKeyType, String assetLookupKeys) {
        List<Asset> assets = new ArrayList<Asset>();
        // A null or blank key list gives an empty, mutable list rather than null.
        if (assetLookupKeys == null || assetLookupKeys.trim().isEmpty()) {
            return assets;
        }

        // "ALL" must match exactly: no trimming and no case folding, so " ALL" or "all" is treated
        // as an ordinary key.
        if (MessageConstants.LOOKUP_KEY_VALUE_ALL_KEYS.equals(assetLookupKeys)) {
            return PrepackCommonUtil.getAllPrepackAssets(title);
        }

        List<String> lookupKeys = new ArrayList<String>();
        // Keys are trimmed, and blank or repeated keys are skipped, so "a, a,,b" looks up only "a"
        // and "b".
        for (String key : assetLookupKeys.split(","))

        {
            if (!"".equals(key.trim()) && !lookupKeys.contains(key.trim())) {
                lookupKeys.add(key.trim());
            }
        }

        // Results are appended in key order without de-duplication, so an asset matched by two
        // keys appears twice.
        for (String key : lookupKeys) {
            List<Asset> assetsByLookupKey = getAssetsByLookupKey(title, assetLookupKeyType, key);
            assets.addAll(assetsByLookupKey);
        }
        return assets;
    }

    /**
     * use this method to get assets from asset lookup key, the assetLookupKeyType can be ASSET_TYPE, PLATFORM_KEY, ASSET_ID
     * 
     * @param title
     * @param lookupKeyType
     * @param lookupKey
     * @return
     */
    public static List<Asset> getAssetsByLookupKey(Title title, String lookupKeyType, String lookupKey) {
        // Any type other than ASSET_ID or PLATFORM_KEY, including null, falls through to the
        // asset-type lookup.
        if (ASSET_LOOKUP_KEY_TYPE_ASSET_ID.equals(lookupKeyType)) {
            List<Asset> assets = new ArrayList<Asset>();
            // A non-numeric key throws NumberFormatException here. An unknown id yields an empty
            // list.
            Asset asset = title.getAsset(Long.parseLong(lookupKey));
            if (asset != null) {
                assets.add(asset);
            }
            return assets;
        } else if (ASSET_LOOKUP_KEY_TYPE_PLATFORM_KEY.equals(lookupKeyType)) {
            return getAssetsByPlatformKey(title, lookupKey);
        } else {
            return title.getAssets(lookupKey.replace("-" + ORIGINAL, "")); // a "-ORIGINAL" suffix is dropped from the asset type
        }
    }

    /**
     * Get assetLookupKeyType, if it is null then set default value: ASSET_TYPE
     * 
     * @param request
     * @param paramName
     * @return
     */
    public static String getLookupKeyType(WorkflowMessage request, String paramName) {
        String assetLookupKeyType = Util.getStringValueTrimmed(request, paramName);
        if (assetLookupKeyType == null || "".equals(assetLookupKeyType.trim())) {
            assetLookupKeyType = ASSET_LOOKUP_KEY_TYPE_ASSET_TYPE;
        }
        return assetLookupKeyType;
    }

    /**
     * extract the assetIds from the asset list
     * 
     * @param assets
     * @return comma delimiter assetIds string list
     */
    public static String extractAssetIdsStringFromAssets(List<Asset> assets) {
        StringBuilder buf = new StringBuilder();
        if (assets != null) {
            List<Long> assetIds = assets.stream().map(Asset::getId).collect(Collectors.toList());
            for (Object value : assetIds) {
                if (buf.length() != 0)
                    buf.append(",");
                buf.append(value);
            }
        }
        return buf.toString();
    }

    /**
     * Each mapping key must match the parsed platform key as a whole regular expression, because
     * String.matches anchors both ends.
     */
    public static List<Asset> getAssetsByPlatformKey(Title title, String platformKey) {
        List<Asset> assetList = new ArrayList<Asset>();
        String platformKeyRegex = handleOldFormatPlatformKey(platformKey);
        Map<String, List<Asset>> platformKeyAssetMap = new PlatformKeyAssetMappingGenerator()
                .getPlatformKeyAssetMapping(title);
        for (Map.Entry<String, List<Asset>> entry : platformKeyAssetMap.entrySet()) {
            String key = entry.getKey();
            if (key.matches(platformKeyRegex)) {
                assetList.addAll(entry.getValue());
            }
        }
        return assetList;
    }

    /**
     * The derived assets are those whose "/Fields/Derived/SourceAssetId" field value equals the "/Fields/Identifier/Id" field value of the given asset.
     * 
     * @param title
     * @param asset
     * @return
     */
    public static List<Asset> getDerivedAssets(Title title, Asset asset) {
        // Without an identifier value on the source asset, nothing can be derived from it, so the
        // result is an empty list.
        Field assetIdField = asset.getFirstField(ASSET_ID_XPATH);
        if (assetIdField == null || assetIdField.getValue() == null) {
            return new ArrayList<Asset>();
        }

        // Assets with no SourceAssetId field are skipped. A field with a null value never matches,
        // because the non-null identifier is compared against it.
        List<Asset> allAssets = (List) title.getAllAssets(false);
        return allAssets.stream().filter(checkingAsset -> checkingAsset.getFirstField(SOURCE_ASSET_ID_XPATH) != null
                && assetIdField.getValue().equals(checkingAsset.getFirstField(SOURCE_ASSET_ID_XPATH).getValue()))
                .collect(Collectors.toList());
    }

    /**
     * remove suffix "-ORIGINAL" and "-TRANSCODE", then use platform key class to parse the platformKey
     * 
     * @param platformKey
     * @return
     */
    private static String handleOldFormatPlatformKey(String platformKey) {
        // The "-ORIGINAL" and "-TRANSCODE" suffixes are removed before parsing, so "X-TRANSCODE"
        // is parsed as "X".
        platformKey = platformKey.replace("-" + ORIGINAL, "");
        platformKey = platformKey.replace("-" + TRANSCODE, "");
        platformKey = new AssetPlatformKeyParser().parsePlatformKey(platformKey, "-");
        return platformKey;
    }

}
