package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.processing;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Abstract handler class that can register a new title asset resource. This
 * class validates the request and then delegate the responsibility to subclass
 * to perform the registration of resource of different types.
 * 
 */
public abstract class AbstractRegisterTitleAssetResourceMessageDispatcher
        extends AbstractMessageHandler {

    protected static final String ASSET_ID = "assetId";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request,
            WorkflowMessage response) throws Exception {
        // Validation runs before any lookup, so a message missing titleId or assetId fails here
        // without touching the title store or opening any registration work.
        validateRequiredParameters(request);

        // Order matters: the title is resolved and checked for being active first, and the asset
        // is then looked up within that title, so an asset is never registered against a deleted
        // title.
        Title title = getTitle(request);
        Asset asset = getAsset(request, title);
        registerTitleAssetResource(request, title, asset);

        // The incoming response argument is discarded; a fresh acknowledgement built from the
        // request is what gets returned and handed to the subclass hook.
        response = WorkflowMessageFactory.createAckMessage(request);
        // Runs only after registration succeeded; any exception thrown earlier skips the
        // acknowledgement entirely.
        updateResponseParameters(response, request, title, asset);

        return response;
    }

    /**
     * Validate the required parameters from the message request. This
     * implementation validates the titleId and assetId. Subclass implementation
     * can validate more if necessary.
     * 
     * @param request The workflow message request.
     */
    protected void validateRequiredParameters(WorkflowMessage request) {
        // Subclasses that override this must call super so that titleId and assetId stay
        // validated.
        validateRequired(request, "titleId", ASSET_ID);
    }

    /**
     * Retrieve title with the titleId from message, check title is not
     * logically deleted.
     * 
     * @param request The workflow message request.
     * 
     * @return The Title entity.
     * 
     * @throws java.lang.RuntimeException
     *             if the title is logically deleted.
     */
    protected Title getTitle(WorkflowMessage request) {
        long titleId = Util.getLongValue(request, "titleId");
        Title title = HandlerUtil.getTitle(titleId);
        // An inactive title counts as logically deleted; it is rejected here so no resource is
        // attached to it.
        if (!title.getIsActive()) {
            throw new RuntimeException(new StringBuilder("The title[").append(
                    title.getId()).append("] has been deleted.").toString());
        }

        return title;
    }

    /**
     * Retrieve the asset with the assetId from message.
     * 
     * @param request The workflow message request.
     * @param title The corresponding title retrieved from the request.
     * 
     * @return The asset within the title.
     */
    protected Asset getAsset(WorkflowMessage request, Title title) {
        long assetId = Util.getLongValue(request, ASSET_ID);

        return HandlerUtil.getAsset(title, assetId);
    }

    /**
     * Subclass should implement the detailed registration.
     * 
     * @param request The workflow message request.
     * @param title The Title entity on which the resource should be added.
     * @param asset The asset contained in the title.
     */
    protected abstract void
            registerTitleAssetResource(WorkflowMessage request, Title title,
                    Asset asset);

    /**
     * Optionally, subclass can override this method to add more information to
     * the response message. The default implementation does nothing.
     * 
     * @param response The workflow acknowledgement message corresponding to the
     *        request.
     * @param request The workflow message request.
     * @param title The Title entity on which the resource should be added.
     * @param asset The asset contained in the title.
     */
    protected void updateResponseParameters(WorkflowMessage response,
            WorkflowMessage request, Title title, Asset asset) {
        // nothing needed.
    }

    /**
     * 
     * @return The ITitleAssetResourceManager instance.
     */
    protected ITitleAssetResourceManager getTitleAssetResourceManager() {
        // Looked up from the registry on every call rather than cached, so each registration uses
        // whatever manager is registered at that moment.
        return ServiceRegistry.getDefault().lookup(
                ITitleAssetResourceManager.class);
    }
}
