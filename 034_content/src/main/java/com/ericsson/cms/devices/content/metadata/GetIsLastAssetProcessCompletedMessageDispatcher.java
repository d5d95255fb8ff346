/*
 * Tells a workflow whether asset processing has finished for each listed platform of a given asset
 * of a title. performOperation validates the request and splits the platforms string on the
 * separator, which is a comma when none is given. For each platform it asks
 * isLastAssetProcessIncompleted. The reply is an acknowledgement whose isLastAssetProcessCompleted
 * flag is false as soon as one platform is incomplete, and true otherwise.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.AssetIdHelper;
import com.ericsson.cms.prepack.common.AssetPlatformKeyDecider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetIsLastAssetProcessCompletedMessageDispatcher extends ContentMessageDispatcher {

    private static final String ASSET_ID = "assetId";
    private static final String PLATFORMS = "platforms";
    private static final String SEPARATOR = "separator";

    private static final String ASSET_PROCESS_COMPLETE_XPATH = "/Fields/CustomFields/CustomField[@name=Asset_Process_Complete]/@value";

    private static final String IS_LAST_ASSET_PROCESS_COMPLETED = "isLastAssetProcessCompleted";
    private static final String DEFAULT_SEPARATOR = ",";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetIsLastAssetProcessCompletedMessageDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage incoming, WorkflowMessage outgoing) throws Exception {
        Util.validateRequired(incoming, new String[]{"titleId", PLATFORMS, ASSET_ID});
        long titleId = Util.getLongValue(incoming, "titleId");
        long assetId = Util.getLongValue(incoming, ASSET_ID);
        String platforms = Util.getStringValueTrimmed(incoming, PLATFORMS);
        String seperator = Util.getStringValueTrimmed(incoming, SEPARATOR);

        // An absent or empty separator value falls back to a comma.
        if (StringUtils.isEmpty(seperator)) {
            seperator = DEFAULT_SEPARATOR;
        }

        Title title = getTitle(titleId);

        logger.debug(
            String.format("Check the asset process status for title: %s, asset id: %s, platforms: %s.", titleId, assetId, platforms)
        );

        outgoing = WorkflowMessageFactory.createAckMessage(incoming);

        // String.split takes the separator as a regular expression, and each resulting platform
        // name is trimmed, so "web, tv" with a comma gives web and tv.
        List<String> platformList = Stream.of(platforms.split(seperator)).map(String::trim).collect(Collectors.toList());

        // The loop stops at the first incomplete platform, so later platforms are not looked up.
        for (String platform : platformList) {
            if (isLastAssetProcessIncompleted(assetId, title, platform)) {
                // Current process is not completed if last asset process is not completed.
                outgoing.putValue(IS_LAST_ASSET_PROCESS_COMPLETED, false);
                return outgoing;
            }
        }

        outgoing.putValue(IS_LAST_ASSET_PROCESS_COMPLETED, true);
        return outgoing;
    }

    /**
     * Builds the platform key the same way as the generated-asset lookup: the parent key, a dash,
     * then the platform with its dashes replaced by ##@##. Only the first asset returned for that
     * key is checked. A missing or empty Asset_Process_Complete value counts as complete, so the
     * method returns false. Otherwise only a value that Boolean.valueOf reads as true (a
     * case-insensitive "true") counts as complete, so "yes" or "0" mark the platform incomplete.
     */
    private boolean isLastAssetProcessIncompleted(long assetId, Title title, String platform) {
        String parentPlatformKey = new AssetPlatformKeyDecider("-").decidePlatformKey(title, assetId);
        String platformKey = parentPlatformKey + "-" + platform.replace("-", "##@##");
        List<Asset> assets = AssetIdHelper.getAssetsByPlatformKey(title, platformKey);
        logger.debug(String.format("Get Assets: %s with platform key: %s", assets, platformKey));
        if (assets == null || assets.isEmpty()) {
            // No asset for the last process yet means it is not completed.
            return true;
        }

        Asset lastAsset = assets.get(0);
        Field assetProcessCompleteField = lastAsset.getField(ASSET_PROCESS_COMPLETE_XPATH);
        if (assetProcessCompleteField == null || StringUtils.isEmpty(assetProcessCompleteField.getValue())) {
            return false;
        }

        return Boolean.FALSE.equals(Boolean.valueOf(assetProcessCompleteField.getValue()));
    }
}
