/*
 * Maps metadata asset identifiers, given as a comma-separated string, to the database ids of the
 * title's assets. performOperation scans every asset of the title and compares its Identifier/Id
 * field against the requested set. It records a database id the first time each requested
 * identifier matches. The reply is an ack carrying the id list only when every distinct requested
 * identifier was found. Otherwise it is a nack with the partial list and an error message that is
 * also logged.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetDBAssetIdsByMetadataAssetIdMessageDispatcher extends ContentMessageDispatcher {
    private static final String TITLE_ID = "titleId";
    private static final String METADATA_ASSET_IDS = "metadataAssetIds";
    private static final String ASSET_DB_ID_LIST = "assetIds";
    private static final String XPATH_ASSET_ID_FIELD = "/Fields/Identifier/Id";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetDBAssetIdsByMetadataAssetIdMessageDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage request, WorkflowMessage response) throws Exception {
        Util.validateRequired(request, TITLE_ID, METADATA_ASSET_IDS);

        final String assetIdString = Util.getStringValueTrimmed(request, METADATA_ASSET_IDS);
        final long titleId = Util.getLongValue(request, TITLE_ID);

        final Title title = getTitle(titleId);
        // Splitting on commas with surrounding whitespace and then deduplicating, e.g. " A1 ,
        // B2,A1" becomes {A1, B2}. The set size therefore counts distinct requested ids.
        Set<String> metadataAssetIdList = new HashSet<>(Arrays.asList(assetIdString.trim().split("\\s*,\\s*")));
        ArrayList<String> assetDBIdList = new ArrayList<>();
        Set<String> matchedMetadataIds = new HashSet<>();
        for (Asset asset : title.getAllAssets(false)) {
            Field field = asset.getFirstField(XPATH_ASSET_ID_FIELD);
            // An asset without an Id field is compared as the empty string.
            String id = (field == null) ? "" : field.getValue();
            // Matched metadata ids are tracked separately, so an id shared by two assets adds only
            // the first database id.
            if (metadataAssetIdList.contains(id) && matchedMetadataIds.add(id))
                assetDBIdList.add(String.valueOf(asset.getId()));
        }

        // Because each requested id is added at most once, equal sizes mean every requested id
        // matched. For example, {A1, B2} with only A1 found gives 1 against 2 and a nack.
        if (!assetDBIdList.isEmpty() && metadataAssetIdList.size() == assetDBIdList.size()) {
            response = WorkflowMessageFactory.createAckMessage(request);
            response.putValue(ASSET_DB_ID_LIST, assetDBIdList);
        } else {
            // The nack still carries whatever database ids were found, alongside "error-message".
            response = WorkflowMessageFactory.createNackMessage(request);
            final String errorMsg = "Not all the db asset Ids found for metadata asset Ids: {" + assetIdString + "}, please check asset Ids in the title";
            response.putValue(ASSET_DB_ID_LIST, assetDBIdList);
            response.putValue("error-message", errorMsg);
            logger.error(errorMsg);
        }

        return response;
    }
}
