/*
 * Resolves the first service collection id linked to a production, given the production's
 * "externalId", and returns it as "mfServiceCollectionId". The reply's "serviceCollections" array
 * is read as a JSON tree. An empty array gives a nack naming the id. Every exception is logged and
 * rethrown as MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Service collection id dispatcher.
 *
 */
public class GetServiceCollectionIdByProductionExternalIdDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final String KEY_ID = "id";
    private static final String NODE_NAME_SERVICE_COLLECTIONS = "serviceCollections";
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetServiceCollectionIdByProductionExternalIdDispatcher.class));

    public GetServiceCollectionIdByProductionExternalIdDispatcher() {
    }

    public GetServiceCollectionIdByProductionExternalIdDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // A missing "externalId" throws here and ends in the catch below, not in a nack.
            Util.validateRequired(workflowMessage, "externalId");

            String productionexternalId = Util.getStringValueTrimmed(workflowMessage, "externalId");
            MediaFirstResponse mfResponse = getMediaFirstRestClient().getServiceCollection(productionexternalId);

            WorkflowMessage responseMsg = this.buildResponse(workflowMessage, mfResponse);
            // Boolean.TRUE.equals treats a null result as a failure instead of throwing.
            if (!Boolean.TRUE.equals(mfResponse.getResult())) {
                return responseMsg;
            }
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(mfResponse.getMessage());
            JsonNode serviceCollections = rootNode.get(NODE_NAME_SERVICE_COLLECTIONS);
            // A body without "serviceCollections" makes get return null, so size() throws and the
            // catch below rethrows it.
            if(serviceCollections.size() !=0) {
                // Only the first collection is used when several come back; a missing "id" field
                // also throws and is rethrown.
                JsonNode idNode = rootNode.get(NODE_NAME_SERVICE_COLLECTIONS).get(0).get(KEY_ID);
                // asText turns a numeric id into text, e.g. 42 becomes "42".
                responseMsg.putValue("mfServiceCollectionId", idNode.asText());
            }else {
                String errorMsg = String.format("service collection not found for production external id : %s", productionexternalId);
                return generateNackMessage(responseMsg, errorMsg);
            }
            return responseMsg;
            
        }catch (Exception e) {
            final String nackMsg = "An error occurs when getting service collection id by production external Id.";
            logger.error(nackMsg, e);
            // The cause's localized message is appended directly after the period, with no space.
            throw new MediaFirstRunTimeException(nackMsg+ e.getLocalizedMessage(), e);
       }
    }

}
