package com.ericsson.cms.prepack.common;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link PlatformKeyAssetMappingGenerator} helps to generate the platform-key-asset-list map.
 */
public class PlatformKeyAssetMappingGenerator {

    /**
     * @param title
     *            The Title handled by current prepack
     * @return map presenting platform key to asset list mapping
     */
    public Map<String, List<Asset>> getPlatformKeyAssetMapping(Title title) {
        final Map<String, List<Asset>> platformKeyAssetMap = new HashMap<String, List<Asset>>();
        // Each asset's computed key groups it into the map; lists keep the order in which the
        // handler visits assets.
        TitleAssetsPlatformKeyHandler handler = new TitleAssetsPlatformKeyHandler() {

            @Override
            protected void handleEachAsset(Title title, Asset asset, String platformKey) {
                if (!platformKeyAssetMap.containsKey(platformKey)) {
                    platformKeyAssetMap.put(platformKey, new ArrayList<Asset>());
                }
                platformKeyAssetMap.get(platformKey).add(asset);
            }

        };
        handler.handlePlatformKeyForTitle(title);
        return platformKeyAssetMap;
    }

}
