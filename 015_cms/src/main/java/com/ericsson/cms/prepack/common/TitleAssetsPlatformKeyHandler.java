package com.ericsson.cms.prepack.common;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

public abstract class TitleAssetsPlatformKeyHandler {

    /**
     * The function to be invoked by the child classes.
     * The separator for decorating the platform key. Please refer to {@link com.ericsson.cms.prepack.common.AssetPlatformKeyDecider}
     *  for the detailed logic.
     *
     * @param title
     * @param keySeparator
     */
    public void handlePlatformKeyForTitle(Title title, String keySeparator) {
        AssetPlatformKeyDecider decider = new AssetPlatformKeyDecider(keySeparator);
        // Handles only the assets PrepackCommonUtil returns as prepack assets, in its order,
        // calling the subclass once per asset.
        for (Asset asset : PrepackCommonUtil.getAllPrepackAssets(title)) {
            String platformKey = decider.decidePlatformKey(title, asset.getId());
            handleEachAsset(title, asset, platformKey);
        }
    }

    /**
     * Uses "-" as the default key separator.
     */
    public void handlePlatformKeyForTitle(Title title) {
        handlePlatformKeyForTitle(title, "-");
    }

    /**
     * The sub class will be called with current Title object traversed and each of its assets.
     * The decided platform key is also provided.
     *
     * @param title
     * @param asset
     * @param platformKey
     */
    protected abstract void handleEachAsset(Title title, Asset asset, String platformKey);
}
