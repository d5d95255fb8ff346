/*
 * Queues one index request for each title into the index chosen by that title's type, using the
 * title id as the document id and a source built by SaveTitleUtils with the
 * cacheAssetsRequiringFiles flag. It then runs the inherited bulk execution and returns its
 * bulkSuccess flag. Any exception is logged with the title count and turns into false, and the
 * flag is not read.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.Client;

/**
 * This {@link ElasticSearchConnection.Command} bulk indexes {@link Title}'s in Elastic Search
 */
public class SaveTitleInBulkCommand extends BaseBulkTitleCommand {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveTitleInBulkCommand.class));
    private final boolean cacheAssetsRequiringFiles;

    public SaveTitleInBulkCommand(List<Title> titles, boolean cacheAssetsRequiringFiles, Client client) {
        super(titles, client);
        this.cacheAssetsRequiringFiles = cacheAssetsRequiringFiles;
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            for (Title title : titles) {
                // The type is resolved per title, so one batch can write to several indices.
                ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);

                bulkProcessor.add(
                        new IndexRequest(ElasticSearchUtil.getElasticSearchIndexName(titleType), typeName, String.valueOf(title.getId())).source(
                                SaveTitleUtils.computeTitleSource(title, titleType, cacheAssetsRequiringFiles)));
            }
            executeBulk();
        } catch (Exception e) {
            logger.error("Failed to bulk index titles " + titles.size(), e);
            return false;
        }
        return bulkSuccess;
    }
}
