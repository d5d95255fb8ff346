/*
 * Queues one index request for each season asset of each title into the season index, using the
 * asset id as the document id, then runs the inherited bulk execution and returns its bulkSuccess
 * flag. While queuing, it records which title owns each asset id, so that a failed item, which
 * carries only its document id, can be traced back to its title in handleFailedId. A null or empty
 * map returns true without queuing anything. Any exception while building or submitting is logged
 * and turns into false.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSeasonBuilder;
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
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.springframework.util.CollectionUtils;

/**
 * This {@link ElasticSearchConnection.Command} bulk indexes seasons
 *
 *
 */
public class SaveSeasonInBulkCommand extends BaseBulkTitleCommand {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveSeasonInBulkCommand.class));

    private Map<Title, List<Asset>> titleSeasonMap;
    /**
     * Filled during run; if the same asset id appears under two titles, the title seen last is
     * kept.
     */
    private Map<Long, Title> assetTitleMap = new HashMap<>();

    public SaveSeasonInBulkCommand(Map<Title, List<Asset>> titleSeasonMap, Client client) {
        // The base receives the map's key set, a view of the titles that own the seasons.
        super(titleSeasonMap.keySet(), client);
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
                for (Asset asset : seasonAssets) {
                    assetTitleMap.put(asset.getId(), title);
                    ElasticSearchSeasonBuilder bld = new ElasticSearchSeasonBuilder();
                    // The builder is closed once this asset's request has been added, so each
                    // asset gets a fresh builder.
                    try (XContentBuilder source = bld.createSeason(title, asset)) {
                        bulkProcessor.add(
                                new IndexRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.SEASON), typeName, String.valueOf(asset.getId()))
                                        .source(source));
                    }
                }
            }
            executeBulk();
            return bulkSuccess;
        } catch (Exception e) {
            logger.error("Failed to bulk index title seasons.", e);
            return false;
        }

    }

    @Override
    protected void handleFailedId(BulkItemResponse response) {
        // Long.valueOf reverses the String.valueOf used for the document id, so an asset with id
        // 42 is indexed as "42" and looked up again as 42L.
        failedTitles.add(assetTitleMap.get(Long.valueOf(response.getId())));
        logger.error("Could not index title season " + response.getId());
        if (response.getFailure() != null) {
            logger.error("Failure message: " + response.getFailureMessage(), response.getFailure().getCause());
        }
    }
}
