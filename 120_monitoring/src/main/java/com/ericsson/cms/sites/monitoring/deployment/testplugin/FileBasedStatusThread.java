/*
 * Runs one poll for a status configuration. Each execute call asks the query service for asset
 * statuses and hands any non-empty result to the listener, with callStarted before the work and
 * callCompleted after it. The id, listener, external id set and query service are injected through
 * setters before execute runs. The listener must be set by then, since callStarted and
 * callCompleted are invoked on it directly.
 */
package com.ericsson.cms.sites.monitoring.deployment.testplugin;

import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryResult;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class FileBasedStatusThread implements IStatusQueryThread {

	String				 url;

	Date                 lastUpdate     = null;

	/**
	 * Starts as an empty synchronized set, so execute makes no query until ids are supplied
	 * through setExternalIds.
	 */
	Set<String>          externalIds    = Collections.synchronizedSet( new HashSet<String>() );

	IStatusQueryServiceFacade queryService   = null;

	IStatusListener		listener       = null;

	/**
	 * Replaced by the asset list of each reply that arrives without an exception.
	 */
	private List<? extends IAssetStatusBean> statusChangesList = Collections.synchronizedList(new ArrayList<IAssetStatusBean>());

	private String		id = null;

	private static final Logger logger = Logger.getLogger(FileBasedStatusThread.class.getName());

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public IStatusListener getListener() {
		return listener;
	}

	@Override
	public void setListener(IStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public Date getLastUpdate() {
		return lastUpdate;
	}

	@Override
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@Override
	public Set<String> getExternalIds() {
		return externalIds;
	}

	@Override
	public void setExternalIds(Set<String> externalIds) {
		this.externalIds = externalIds;
	}

	@Override
	public IStatusQueryServiceFacade getQueryService() {
		return queryService;
	}

	@Override
	public void setQueryService(IStatusQueryServiceFacade queryService) {
		this.queryService = queryService;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void execute() {
		listener.callStarted(this);
		// With no external ids, the thread completes the call and returns.
		if (this.externalIds.isEmpty()) {
		   logger.debug(String.format("No external Ids. Existing run() for thread id: %s without making weservice call.%n",id));
			listener.callCompleted(this);
			return;
		}
		IStatusQueryResult reply;
		try {
			// Always asks from index 0. Any exception from the query or from statusChanged is
			// logged and swallowed, so the run still reaches callCompleted.
			reply = queryService.getAssetStatus(0L);
			this.statusChangesList = reply.getAssets();
			if ((listener != null) && (statusChangesList.size() > 0)) {
				listener.statusChanged(this, statusChangesList);
			}
		} catch (Exception e) {
			logger.error("Error while querying service to get results: ", e);
		}
		// Reached after both success and failure, so each run that passes the empty-id check
		// reports exactly one completion.
		listener.callCompleted(this);
	}

}
