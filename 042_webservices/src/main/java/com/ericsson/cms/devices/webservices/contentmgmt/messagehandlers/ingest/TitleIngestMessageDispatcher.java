package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * This class abstracts features common to all message dispatchers making use of
 * a title ingest service
 * 
 */
public abstract class TitleIngestMessageDispatcher extends AbstractMessageHandler {

	/**
	 * Request key names shared by the ingest dispatchers.
	 */
	protected static final String METADATA_PATH = "metadataPath";

	protected static final String ASSET_PATH = "assetPath";

	protected static final String ASSET_ID = "assetId";

	protected static final String PROVIDER_ID = "providerId";

	/**
	 * Default constructor
	 */
	public TitleIngestMessageDispatcher() {
	}

	/**
	 * Looked up on every call rather than cached, so the current registry entry is always used.
	 */
	protected ITitleIngestService getIngestService() {
		// get the title ingest service from the registry
		return ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
	}
	
	/** The title manager of the ingest dispatchers. */
	protected com.sysavio.watchpoint.pmm.title.ITitleManager getTitleManager() {
		return com.ericsson.cms.devices.webservices.utils.HandlerUtil.getTitleManager();
	}
}
