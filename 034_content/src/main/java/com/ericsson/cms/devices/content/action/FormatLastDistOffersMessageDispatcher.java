/*
 * Rewrites a title's lastDistOffers parameter so that each entry is keyed by a display-asset id,
 * and puts the result in newLastDistOffers on an ack. Each ";"-separated entry "first:second" is
 * matched on its second part against the public ids of the title's display assets, and is written
 * as "assetId:first#second;", keeping the input order. A null or empty value gives an empty
 * result, and a value that already contains "#" is passed through unchanged.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FormatLastDistOffersMessageDispatcher extends ContentMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(FormatLastDistOffersMessageDispatcher.class));

    private static final String TITLE_ID = "titleId";
    private static final String LAST_DIST_OFFERS = "lastDistOffers";
    private static final String NEW_LAST_DIST_OFFERS = "newLastDistOffers";

    private static final String XPATH_ASSET_ID = "/Fields/Identifier/Id";
    private static final String XPATH_PUBLIC_ID = "/Fields/Identifier/PublicId";
    private static final String PRIMARY_DELIMITER = ";";
    private static final String SECONDARY_DELIMITER = ":";
    private static final String SPLIT_DELIMITER = "#";
    private static final String DELETED_DISPLAY_PREFIX = "Deleted_Display_Asset_";

    @Override protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response)
                                                                                                           throws Exception {
        // Validation of input parameters
        Util.validateRequired(message, new String[] { TITLE_ID });

        String titleId = Util.getStringValueTrimmed(message, TITLE_ID);
        String lastDistOffers = Util.getStringValueTrimmed(message, LAST_DIST_OFFERS);
        logger.info(String.format("titleId: %s, lastDisOffers: %s", titleId, lastDistOffers));

        // ACK is default response.
        response = WorkflowMessageFactory.createAckMessage(message);
        // A null or empty value is answered here, before the title is loaded.
        if (lastDistOffers == null || lastDistOffers.isEmpty()) {
            response.putValue(NEW_LAST_DIST_OFFERS, "");
            return response;
        }

        // Contains "#" means the value is already formatted, so it is returned as is.
        if (lastDistOffers.contains(SPLIT_DELIMITER)) {
            response.putValue(NEW_LAST_DIST_OFFERS, lastDistOffers);
            return response;
        }

        StringBuilder lastDistOfferStr = new StringBuilder();

        // Get the display assets which are being distributed.
        Title title = getTitle(Long.valueOf(titleId));
        List<Asset> displayAssets = title.getAssets(AssetType.DISPLAY.name());

        Map<String, String> displayAssetMap = new HashMap<String, String>();
        for (Asset asset : displayAssets) {
            // Assets without a public id are left out of the map, so they never match. When two
            // assets share a public id, the later one wins. A missing asset id field maps to an
            // empty string.
            String publicId = nullSafeGetFieldValue(asset, XPATH_PUBLIC_ID);
            String assetId = nullSafeGetFieldValue(asset, XPATH_ASSET_ID);

            if (!publicId.isEmpty()) {
                displayAssetMap.put(publicId, assetId);
            }
        }

        logger.debug(String.format("displayAssetMap: %s", displayAssetMap));

        // Counts the placeholder ids given to entries whose public id no longer matches any
        // display asset, starting at 1 in input order.
        int i = 1;
        String[] assetEntryPairs = lastDistOffers.split(PRIMARY_DELIMITER);
        for (String assetEntry : assetEntryPairs) {
            String assetId;
            // The second part of the entry is the public id looked up. An entry without ":" has no
            // second part and throws ArrayIndexOutOfBoundsException.
            if (displayAssetMap.containsKey(assetEntry.split(SECONDARY_DELIMITER)[1])) {

                assetId = displayAssetMap.get(assetEntry.split(SECONDARY_DELIMITER)[1]);
            } else { //The old image has been deleted.
                assetId = (DELETED_DISPLAY_PREFIX + i++);
            }
            // Example: "O1:P1;O2:P9" with one display asset whose public id is P1 and asset id is
            // A1 gives "A1:O1#P1;Deleted_Display_Asset_1:O2#P9;". Any parts after a second ":" are
            // dropped.
            lastDistOfferStr.append(assetId).append(SECONDARY_DELIMITER).append(assetEntry.split(SECONDARY_DELIMITER)[0])
                            .append(SPLIT_DELIMITER).append(assetEntry.split(SECONDARY_DELIMITER)[1])
                            .append(PRIMARY_DELIMITER);
        }

        logger.debug(String.format("lastDistOfferStr: %s", lastDistOfferStr.toString()));

        response.putValue(NEW_LAST_DIST_OFFERS, lastDistOfferStr.toString());

        return response;
    }
}
