/*
 * Works out which previously distributed display-asset offers must now expire for a title.
 * performOperation parses the lastDistOffers parameter, a ";"-separated list of "assetId:offer"
 * pairs, into a map. It removes each entry whose asset id still belongs to one of the title's
 * display assets, and returns the rest, in the same pair format, as offersToExpire on an ack. A
 * null or empty lastDistOffers yields an empty offersToExpire without loading the title, and a
 * malformed pair fails the request.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AnalyseExpiringOfferIdsMessageDispatcher extends ContentMessageDispatcher {
    private static final Logger logger =
        new TitleWoContextLogger(Logger.getLogger(AnalyseExpiringOfferIdsMessageDispatcher.class));

    private static final String TITLE_ID = "titleId";

    private static final String LAST_DIST_OFFERS = "lastDistOffers";

    private static final String OFFERS_TO_EXPIRE = "offersToExpire";

    private static final String XPATH_ASSET_ID = "/Fields/Identifier/Id";

    private static final String PRIMARY_DELIMITER = ";";

    private static final String SECONDARY_DELIMITER = ":";

    @Override protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response)
                                                                                                            throws Exception {

        // Validation of input parameters
        Util.validateRequired(message, new String[] { TITLE_ID });

        // Only titleId is validated as required. lastDistOffers may be absent or empty, and
        // extractLastDistributedOffers treats null and empty alike.
        String titleId = Util.getStringValueTrimmed(message, TITLE_ID);
        String lastDistOffers = Util.getStringValueTrimmed(message, LAST_DIST_OFFERS);
        logger.debug(String.format("titleId: %s, lastDisOffers: %s", titleId, lastDistOffers));

        // ACK is default response.
        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(message);

        Map<String, String> lastDistOfferMap = extractLastDistributedOffers(lastDistOffers);

        if (lastDistOfferMap.isEmpty()) {
            // lastDistOffer is empty, we need to set an empty value to the output property.
            ackResponse.putValue(OFFERS_TO_EXPIRE, "");
            return ackResponse;
        }
        // Both names refer to the same map, so the removals below change the parsed map itself.
        Map<String, String> offerToExpireMap = lastDistOfferMap;

        // Get the display assets which are being distributed.
        Title title = getTitle(Long.valueOf(titleId));
        List<Asset> displayAssets = title.getAssets(AssetType.DISPLAY.name());

        // Example: lastDistOffers "A1:O1;A2:O2" with display assets whose ids are A1 and A3 leaves
        // only A2, so offersToExpire becomes "A2:O2;". Display-asset ids that are not in the map
        // are ignored.
        for (Asset asset : displayAssets) {
            Field assetIdField = asset.getField(XPATH_ASSET_ID);
            if (offerToExpireMap.keySet().contains(assetIdField.getValue())) {
                offerToExpireMap.remove(assetIdField.getValue());
            }
        }

        // The map "offerToExpireMap" contains all the display assets which are
        // distributed before but not being distributed currently;
        // otherwise, the map is empty.
        String offersToExpire = constructOffersToExpireStr(offerToExpireMap);
        ackResponse.putValue(OFFERS_TO_EXPIRE, offersToExpire);
        return ackResponse;
    }

    /**
     * Extracts last distributed offers from a string.
     */
    private Map<String, String> extractLastDistributedOffers(String lastDistOffers) {
        Map<String, String> lastDistOfferMap = new HashMap<String, String>();

        if (lastDistOffers == null || lastDistOffers.isEmpty()) {
            return lastDistOfferMap;
        }

        // String.split drops trailing empty strings, so a closing ";" as in "A1:O1;" is accepted.
        // An inner empty entry, as in "A1:O1;;A2:O2", becomes a one-element pair and is rejected.
        String[] assetEntryPairs = lastDistOffers.split(PRIMARY_DELIMITER);

        for (String assetEntry : assetEntryPairs) {
            // Example: "A1:" splits to just ["A1"] and "A1:O1:X" splits to three parts, so both
            // fail the length check.
            String[] pair = assetEntry.split(SECONDARY_DELIMITER);
            // An entry without exactly one asset id and one offer is rejected with
            // IllegalArgumentException. A duplicate
            // asset id keeps its last offer.
            if (pair.length != 2) {
                logger.error(String.format("Got an invalid pair: %s", assetEntry));
                throw new IllegalArgumentException(String.format("Illegal format of %s: %s", LAST_DIST_OFFERS,
                                                                 lastDistOffers));
            } else {
                logger.debug(String.format("Got a valid pair: %s", assetEntry));
                lastDistOfferMap.put(pair[0], pair[1]);
            }
        }

        return lastDistOfferMap;
    }

    /**
     * Constructs offersToExpire string.
     */
    private String constructOffersToExpireStr(Map<String, String> offerToExpireMap) {
        // Each remaining pair is written as "assetId:offer;" with a trailing ";", the same format
        // that extractLastDistributedOffers reads. The pair order follows HashMap iteration, not
        // the input order. An empty map gives an empty string.
        StringBuilder offersToExpireStr = new StringBuilder();
        for (Map.Entry<String, String> entry : offerToExpireMap.entrySet()) {
            String assetID = entry.getKey();
            logger.debug(String.format("MF offer of display asset(%s) will be expired.", assetID));
            offersToExpireStr.append(assetID).append(SECONDARY_DELIMITER).append(offerToExpireMap.get(assetID))
                             .append(PRIMARY_DELIMITER);
        }

        return offersToExpireStr.toString();
    }
}
