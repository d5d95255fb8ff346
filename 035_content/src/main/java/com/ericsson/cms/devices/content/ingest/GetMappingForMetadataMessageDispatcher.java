/*
 * Looks up the content mapping for a metadata file through the title ingest service. It fills two
 * hooks of the inherited dispatch flow: one requires the metadataPath request value, and the other
 * reads that value trimmed and asks the service for the mapping.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.ContentMapping;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class GetMappingForMetadataMessageDispatcher extends AbstractGetMappingMessageDispatcher {

    public GetMappingForMetadataMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected void validateRequiredParameters(WorkflowMessage request) {
        Util.validateRequired(request, METADATA_PATH);
    }

    @Override
    protected ContentMapping getMapping(WorkflowMessage request) {
        // Trimmed so whitespace around the path in the request never reaches the service lookup.
        String metadataPath = Util.getStringValueTrimmed(request, METADATA_PATH);

        try {
            return getIngestService().getMappingForMetadata(metadataPath);
        } catch (TitleIngestException e) {
            String msg = "Failed to get the title mapping for metadata file: " + metadataPath + "], error: "
                    + e.getLocalizedMessage();
            // The checked service failure is rethrown unchecked, keeping the cause and putting the
            // path in the message, because this method declares no checked exceptions.
            throw new RuntimeException(msg, e);
        }
    }
}
