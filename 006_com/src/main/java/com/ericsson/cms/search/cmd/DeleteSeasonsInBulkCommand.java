/*
 * Deletes season documents from the season index in one bulk operation, one delete per season
 * asset of each given title. Each asset's document id is mapped to its owning title, so a failed
 * delete can be reported against that title through failedTitles. run returns true straight away
 * for a null or empty map, false if an exception escapes, and otherwise the inherited bulkSuccess
 * flag.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.client.Client;
import org.springframework.util.CollectionUtils;

public class DeleteSeasonsInBulkCommand extends BaseBulkTitleCommand{
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteSeasonsInBulkCommand.class));

    private Map<Title, List<Asset>> titleSeasonMap;
    // keyed by the document id used in the delete requests
    private Map<String, Title> assetTitleMap;
    
    public DeleteSeasonsInBulkCommand(Map<Title, List<Asset>> titleSeasonMap, Client client) {
        // The inherited title collection holds only the map's keys, the titles and not their
        // assets.
        super(titleSeasonMap.keySet(), client);
        assetTitleMap = new HashMap<>();
        this.titleSeasonMap = titleSeasonMap;
    }
    
	@Override
	public boolean run(ElasticSearchConnection esConnection) {
		try {
            if (CollectionUtils.isEmpty(titleSeasonMap)) {
                return true;
            }
            
            for (Map.Entry<Title, List<Asset>> entry : titleSeasonMap.entrySet()) {
            	Title title = entry.getKey();
            	List<Asset> seasonAssets = entry.getValue();
            	for (Asset asset : seasonAssets)  {
            		// Stored before the request is queued so handleFailedId can find the title; if
            		// the same asset appears under two titles, the later entry overwrites the
            		// earlier one.
            		assetTitleMap.put(String.valueOf(asset.getId()), title);
            		bulkProcessor.add(new DeleteRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.SEASON),
                            typeName, String.valueOf(asset.getId())));
            	}
            }
            // Runs after every delete has been queued, so all seasons go out through the one bulk
            // processor.
            executeBulk();
        	
        } catch (Exception e) {
            logger.error("Failed to bulk delete title seasons." ,e);
            return false;
        }
        return bulkSuccess;
	}

	@Override
	protected void handleFailedId(BulkItemResponse response) {	
		// The response id is the asset id used as the document id; an id missing from the map adds
		// null to failedTitles.
		failedTitles.add(assetTitleMap.get(response.getId()));
		logger.error("Could not delete title season " + response.getId());
        // A failed item may carry only a message, so the cause is logged only when a failure
        // object is present.
        if (response.getFailure() != null ) {
            logger.error("Failure message: " + response.getFailureMessage() , response.getFailure().getCause());
        }
	}

}
