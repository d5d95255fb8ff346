/*
 * Gives title ingest dispatchers their shared request keys and access to the title ingest service.
 * Subclasses read these keys from requests and call getIngestService for each operation.
 */
package com.ericsson.cms.devices.content.ingest;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Base message dispatcher for title ingest messages.
 *
 */
public abstract class TitleIngestMessageDispatcher extends ContentMessageDispatcher {

    /**
     * Keys used by the subclasses; metadataPath, for example, is read from some requests and
     * written onto other responses.
     */
    protected static final String METADATA_PATH = "metadataPath";
    protected static final String ASSET_PATH = "assetPath";
    protected static final String TITLE_ID = "titleId";
    protected static final String ASSET_ID = "assetId";
    protected static final String PROVIDER_ID = "providerId";

	public TitleIngestMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Returns title ingest service instance.
	 * 
	 * @return Title ingest service instance.
	 */
	protected ITitleIngestService getIngestService() {
		// Looked up from the default registry on every call, with no field caching the instance.
		return ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
	}

}
