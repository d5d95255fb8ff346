/*
 * Deletes each given title's document in one bulk operation. The index is chosen per title from
 * its type, and the document id is the title id. run returns false if an exception escapes while
 * queueing or executing, and otherwise the inherited bulkSuccess flag.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.client.Client;

public class DeleteTitleInBulkCommand extends BaseBulkTitleCommand {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteSeasonsInBulkCommand.class));
    
    public DeleteTitleInBulkCommand(List<Title> titles, Client client) {
    	super(titles, client);
    }
    
	@Override
	public boolean run(ElasticSearchConnection esConnection) {
		try {
			for (Title title : titles)  {
                // Titles of different types may go to different indexes within the same batch.
                bulkProcessor.add(new DeleteRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchUtil.getTitleType(title)),
                        typeName, String.valueOf(title.getId())));
			}
            // Runs once, after every title's delete has been queued.
            executeBulk();
            
		} catch (Exception e) {
			 logger.error("Failed to bulk delete titles " + map.keySet() ,e);
	         return false;
		}
		return bulkSuccess;
	}
}
