/*
 * Writes an offer title's referenced title ids into that title's Elasticsearch document. The
 * constructor keeps the title and its id as a string. Then run sends a partial update keyed by
 * that id, creating the document if it is missing, and waits for a refresh. It returns true on
 * success and false after logging any exception.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.action.update.UpdateRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

/**
 * Update referenced title id's in offer title.
 *
 */
public class UpdateOfferRefferencedTitlesCommand extends BaseTitleCommand {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateOfferRefferencedTitlesCommand.class));

    private final Title offerTitle;

    private final String strTitleId;

    /**
     * Throws whatever the title-type lookup throws. The id is turned into a string once, since
     * Elasticsearch document ids are strings.
     */
    public UpdateOfferRefferencedTitlesCommand(Title offerTitle) throws Exception {
        super(ElasticSearchUtil.getTitleType(offerTitle));
        this.offerTitle = offerTitle;
        this.strTitleId = String.valueOf(offerTitle.getId());
    }

	@Override
	public boolean run(ElasticSearchConnection esConnection) {
        TransportClient client = esConnection.getTransportClient();

        try {
            logger.info("UpdateOfferRefferencedTitlesCommand started: " + strTitleId);

            Map<String, Object> newSource = new HashMap<>();
            // The cast needs the offer's asset to be a Group; if it is not, the ClassCastException
            // is caught below and run returns false. Only this field is sent, so other fields of
            // an existing document are left unchanged.
            newSource.put("referencedTitleIds", ((Group)offerTitle.getAsset()).getReferencedTitleIds());

			UpdateRequestBuilder updateRequest = client.prepareUpdate(indexName, typeName, strTitleId);
			updateRequest.setDoc(newSource);
			updateRequest.setDocAsUpsert(true); //create new document if it does not exists
            // WAIT_UNTIL makes the request return only after the change is visible to searches.
            updateRequest.setRefreshPolicy(WriteRequest.RefreshPolicy.WAIT_UNTIL);
			// Blocks for up to the connection's write timeout; a timeout throws and is handled by
			// the catch below.
			updateRequest.execute().actionGet(esConnection.getWriteTimeoutMs());

            logger.info("UpdateOfferRefferencedTitlesCommand completed: " + strTitleId);
            return true;

        } catch (Exception ex) {
            logger.error("Could not update reference titles for offer: " + strTitleId, ex);
        }
        // Reached only after an exception has been logged.
        return false;
    }
}
