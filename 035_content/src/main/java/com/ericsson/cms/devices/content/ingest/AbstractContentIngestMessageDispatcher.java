package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.FileMapResult;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public abstract class AbstractContentIngestMessageDispatcher extends AbstractIngestMessageDispatcher {

    public AbstractContentIngestMessageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
        super(conf, destination);
        // Content ingest replies report the planner ID, while the title ID is left out of the
        // response.
        this.writeTitleId = false;
        this.writePlannerId = true;
    }

    @Override
    protected void validateRequiredParameters(final WorkflowMessage request) {
        // Both parameters must be present; updateResponseParameters relies on assetPath to look up
        // the file mapping.
        Util.validateRequired(request, new String[] { "assetPath", "titleId" });
    }

    /**
     * Fills asset ID, asset type and file ID based on the map result.
     *
     * @param response  The response message, which will be updated with additional parameters.
     * @param request   The workflow message that arrived.
     * @param result    Title ingest result object.
     */
    @Override
    protected void updateResponseParameters(final WorkflowMessage response, final WorkflowMessage request,
        final TitleIngestResult result) {
        super.updateResponseParameters(response, request, result);
        String assetPath = Util.getStringValueTrimmed(request, "assetPath");
        // The trimmed path is the lookup key, so it must match the mapping key exactly; an
        // unmatched path yields a null result that is passed to the helpers below.
        FileMapResult fileResult = result.getMappings().get(assetPath);
        // Asset ID, asset type and file ID all come from the single mapping for this request's
        // path.
        response.putValue("assetId", getParentAssetId(fileResult));
        response.putValue("assetType", getParentAssetType(fileResult));
        response.putValue("fileId", getFileAssetId(fileResult));
    }
}
