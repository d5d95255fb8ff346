package com.ericsson.cms.devices.content.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.title.ingest.ContentMapping;
import com.sysavio.watchpoint.pmm.title.ingest.TitleAsset;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/*
 * Abstract definition for get mapping message dispatcher
 */
public abstract class AbstractGetMappingMessageDispatcher extends TitleIngestMessageDispatcher {

    /**
     * Response keys shared with subclasses.
     */
    protected static final String MATCH_TYPE = "matchType";
    protected static final String MATCH_COUNT = "matchCount";

    public AbstractGetMappingMessageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
        super(conf, destination);
    }

    /**
     * Handles the initial validation of the incoming message, and delegates the mapping
     * logic to the subclasses.
     *
     * @param request   Incoming workflow message.
     * @return Response workflow message.
     */
    @Transactional
    @Override
    protected WorkflowMessage generateResponse(final WorkflowMessage request) {
        // Validation runs first, so a request with missing parameters never reaches the mapping
        // lookup.
        validateRequiredParameters(request);
        ContentMapping contentMapping = getMapping(request);
        // A response is always an ACK once mapping succeeds; a missing or ambiguous match is
        // reported through matchType and matchCount rather than a NACK.
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        updateResponseParameters(response, request, contentMapping);
        return response;
    }

    /**
     * Validates the request parameters and throws an exception if something bad
     * happened.
     *
     * @param request   The workflow message to validate
     */
    protected abstract void validateRequiredParameters(WorkflowMessage request);

    /**
     * Determines the content mapping for the workflow message.
     *
     * @param request   Incoming workflow message.
     * @return The content mapping result.
     */
    protected abstract ContentMapping getMapping(WorkflowMessage request);

    /**
     * Fills the matchType, matchCount, titleId and assetId output on the response
     *
     * @param response            The response message to fill
     * @param request             The incoming message
     * @param contentMapping      The mapping result of this request
     */
    protected void updateResponseParameters(final WorkflowMessage response, final WorkflowMessage request,
        final ContentMapping contentMapping) {
        TitleAsset titleAsset = getMappedTitleAsset(contentMapping);
        // Without a unique match both IDs stay null, and getOutputValue decides how null is
        // written.
        Long titleId = (titleAsset != null ? titleAsset.getTitleId() : null);
        Long assetId = (titleAsset != null ? titleAsset.getAssetId() : null);
        response.putValue(MATCH_TYPE, contentMapping.getMappingType().name());
        // The count covers every candidate asset, so a value above one explains why the IDs are
        // absent.
        response.putValue(MATCH_COUNT, getCount(contentMapping.getTitleAssets()));
        response.putValue("titleId", getOutputValue(titleId));
        response.putValue("assetId", getOutputValue(assetId));
    }

    /**
     * Finds the uniquely matched title asset in the content mapping.
     *
     * @param contentMapping   The content mapping that holds the
     *                         possible mapped title assets.
     * @return The title asset that was matched to the input parameters,
     *         or null if there is no unique match.
     */
    protected TitleAsset getMappedTitleAsset(final ContentMapping contentMapping) {
        TitleAsset titleAsset = null;
        // The first element is taken only on a unique match, where the collection holds exactly
        // that one asset.
        if (contentMapping.hasUniqueMatch()) {
            titleAsset = contentMapping.getTitleAssets().iterator().next();
        }
        return titleAsset;
    }

}
