/*
 * Chooses which content assets of a title to send again and returns their database ids as strings
 * under assetIdList. Earlier sends are read from a title property named DISTRIBUTED_ASSETS,
 * optionally prefixed, which holds "identifier:checksum" entries separated by semicolons. Mode
 * FULL, a missing mode or an empty property returns every content asset. Otherwise the result
 * holds assets whose identifier is not in the property, plus assets whose original file checksum
 * differs from the stored one. A changed closed-caption asset also brings in its source asset. In
 * METADATA_ONLY mode, the first changed checksum makes the answer all assets.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest.TitleIngestMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetUpdatedAssetIdsMessageDispatcher extends TitleIngestMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String DISTRIBUTION_MODE = "mode";
    private static final String PROPERTY_NAME_PREFIX = "propertyNamePrefix";
    private static final String ASSET_ID_LIST = "assetIdList";
    private static final String XPATH_ASSET_ID = "/Fields/Identifier/Id";
    private static final String XPATH_IS_CLOSE_CAPTIONS = "/Fields/CustomFields/CustomField[@name=Is_Close_Captions]/@value";
    private static final String XPATH_SOURCE_ASSET_ID = "/Fields/Derived/SourceAssetId";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetUpdatedAssetIdsMessageDispatcher.class));

    /**
     * Parsed from the request's "mode" text by exact constant name; FULL is the default.
     */
    public static enum Mode {
        FULL,
        METADATA_ONLY,
        CHANGES_ONLY;
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        List<String> assetIds = null;

        Util.validateRequired(message, TITLE_ID);

        String distMode = Util.getStringValueTrimmed(message, DISTRIBUTION_MODE);

        Mode mode = setMode(message, distMode);

        Long titleId = Util.getLongValue(message, TITLE_ID);

        List<Asset> assets = getAssets(titleId);

        // The full list of database ids, used whenever every asset is returned.
        assetIds = getAssetIds(assets);

        response = WorkflowMessageFactory.createAckMessage(message);

        String distributedAssets =  getDistributedAssets(message, titleId);

        // For example, with no stored property or with mode FULL, all ids are returned without any
        // checksum comparison.
        if (distributedAssets == null || distributedAssets.isEmpty() || mode.equals(Mode.FULL)) {
            logger.debug("First time distribution, property empty.");
            response.putValue(ASSET_ID_LIST, assetIds);
            return response;
        }

        // The property "A1:abc;A2:def" gives the pairs A1→abc and A2→def.
        String[] assetIdChecksumProperty = distributedAssets.split(";");
        Map<String, String> assetIdChecksumPairs = getAssetIdChecksumPairs(assetIdChecksumProperty);

        List<String> changedAssetIds = new ArrayList<>();

        for (Asset asset : assets) {
            Field idField = asset.getFirstField(XPATH_ASSET_ID);
            // An asset without an identifier field is looked up under the empty string, so it
            // normally falls into the new-asset branch.
            String assetId = idField != null ? idField.getValue() : "";
            String dbAssetId = String.valueOf(asset.getId());
            if (assetIdChecksumPairs.containsKey(assetId)) {
                // Every original direct descendant file is compared with the single checksum
                // stored for the asset, so one differing original marks the asset as changed.
                for (File file : asset.getDirectDescendantFiles()) {
                    if (file.isOriginal()) {
                        String currentChecksum = file.getChecksum();
                        String lastChecksum = assetIdChecksumPairs.get(assetId);
                        // Case is ignored. A null current checksum counts as changed, because the
                        // stored value from split is never null.
                        if (!lastChecksum.equalsIgnoreCase(currentChecksum)) {
                            if (mode.equals(Mode.METADATA_ONLY)) {
                                // Returns the ids of all assets, not just the changed ones, as
                                // soon as the first change is found.
                                response.putValue(ASSET_ID_LIST, assetIds);
                                return response;
                            }
                            logger.debug("Asset " + assetId + " checksum changed, add it to changed list.");
                            // Ids are kept unique because the same asset can be added by several
                            // original files or as a caption source.
                            if (!changedAssetIds.contains(dbAssetId)) {
                                changedAssetIds.add(dbAssetId);
                            }

                            // When a closed-caption asset changes, the asset whose identifier
                            // equals its SourceAssetId is added too, if it is not already listed.
                            // An asset that comes later in the loop is not added a second time.
                            if (asset.getFirstField(XPATH_IS_CLOSE_CAPTIONS) != null && 
                                    Boolean.parseBoolean(asset.getFirstField(XPATH_IS_CLOSE_CAPTIONS).getValue())) {
                                Field sourceAssetField = asset.getFirstField(XPATH_SOURCE_ASSET_ID);
                                String sourceAssetId = sourceAssetField != null ? sourceAssetField.getValue() : "";
                                logger.debug("Close Captions Asset " + assetId + " changed, add source movie asset id " + sourceAssetId + " to changed list.");
                                Field[] field = new Field[1];
                                // Finds the first asset whose identifier equals sourceAssetId; the
                                // one-element array holds the field read inside the lambda. An
                                // empty sourceAssetId matches nothing.
                                Optional<Asset> first = assets.stream().filter(v -> !sourceAssetId.isEmpty() && sourceAssetId.equals((field[0] = v.getFirstField(XPATH_ASSET_ID)) != null ? field[0].getValue() : "")).findFirst();
                                first.ifPresent(value -> {
                                    if (!changedAssetIds.contains(String.valueOf(value.getId()))) {
                                        changedAssetIds.add(String.valueOf(value.getId()));
                                    }
                                });

                            }
                        }
                    }
                }
            } else {
                // An asset that is not recorded in the property is treated as new and is always
                // returned.
                logger.debug("Add asset " + assetId + " to changed list.");
                if (!changedAssetIds.contains(dbAssetId)) {
                    changedAssetIds.add(dbAssetId);
                }
            }
        }

        // Can be empty when every recorded asset has unchanged checksums.
        response.putValue(ASSET_ID_LIST, changedAssetIds);
        return response;
    }

    private String getDistributedAssets(WorkflowMessage message, Long titleId) {
        String propertyNamePrefix = Util.getStringValueTrimmed(message, PROPERTY_NAME_PREFIX);
        // A prefix "p" gives the property name "p.DISTRIBUTED_ASSETS"; a blank or missing prefix
        // uses "DISTRIBUTED_ASSETS" alone.
        return EjbServicesProvider.getTitleManager().getProperty(titleId,
                StringUtils.isBlank(propertyNamePrefix) ? "DISTRIBUTED_ASSETS" : propertyNamePrefix + '.' + "DISTRIBUTED_ASSETS");
    }

    private Mode setMode(WorkflowMessage message, String distMode) {
        // Reads the trimmed mode from the message again rather than using distMode. An empty or
        // missing value gives FULL. A value that does not match a constant name exactly, such as
        // "full", makes valueOf throw IllegalArgumentException.
        return distMode != null && !distMode.isEmpty() ? Mode.valueOf(Util.getStringValueTrimmed(message, DISTRIBUTION_MODE)) : Mode.FULL;
    }

    private List<Asset> getAssets(Long titleId) {
        List<Asset> assets = null;
        try {
            // A failure in the ingest service is thrown again as CMAdditionalException with the
            // title id in its message.
            assets = getIngestService().getContentAssets(titleId);
        } catch (TitleIngestException e) {
            String msg = "Failed to get the content assets for title[" + titleId + "], error: " + e.getLocalizedMessage();
            throw new CMAdditionalException(msg, e);
        }
        return assets;
    }

    private List<String> getAssetIds(List<Asset> assets) {

        List<String> assetIds = new ArrayList<>();

        // A null asset list gives an empty id list.
        if (assets != null) {
            for (Asset asset : assets) {
                assetIds.add(String.valueOf(asset.getId()));
            }
        }
        return assetIds;
    }

    private Map<String, String> getAssetIdChecksumPairs(final String[] assetIdChecksumProperty) {

        Map<String, String> assetIdChecksumPairs = new HashMap<>();

        String assetId = "";
        String chkSum = "";
        for (final String assetIdChksumPair : assetIdChecksumProperty) {

            final String[] chksumPair = assetIdChksumPair.split(":");

            // Entries that do not split into exactly two parts are logged and skipped; examples
            // are "A1", "A1:" and "A1:x:y". A later entry with the same identifier overwrites an
            // earlier one.
            if (chksumPair.length != 2) {
                logger.warn(String.format("Got an invalid property pair: %s", assetIdChksumPair));

            } else {

                logger.debug(String.format("chksumPair: %s", assetIdChksumPair));

                assetId = chksumPair[0];
                chkSum = chksumPair[1];
                assetIdChecksumPairs.put(assetId, chkSum);
            }
        }

        return assetIdChecksumPairs;
    }
}
