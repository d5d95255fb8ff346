/*
 * Runs one polling pass for one configuration: it tells the listener the call started, then asks
 * the query service for asset statuses starting at index 0 and hands any non-empty reply to the
 * listener's statusChanged, and finally reports callCompleted. The id, listener and query service
 * are injected through setters before execute is called. A pass with no external IDs skips the
 * query entirely, and a failing query is only logged, so every pass that gets past callStarted
 * ends with callCompleted.
 */
package com.ericsson.cms.sites.monitoring.distribution.testplugin;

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

/**
 * This dummy thread icorporates the FileBasedQueryService with a status plugin implementation
 * 
 *
 */
public class FileBasedStatusThread implements IStatusQueryThread {

	String url ;
    Date lastUpdate = null;
    /**
     * Starts as an empty synchronized set, and while it stays empty execute never reaches the
     * query service, so IDs must be placed here first through getExternalIds or setExternalIds.
     */
    Set<String> externalIds = Collections.synchronizedSet(new HashSet<String>());
    IStatusQueryServiceFacade queryService =null;
    IStatusListener listener =null;
    /**
     * Replaced on each query by the list from the latest reply, so it never accumulates entries
     * across passes.
     */
    private List<? extends IAssetStatusBean> statusChangesList = Collections.synchronizedList(new ArrayList<IAssetStatusBean>());
    private String id =null;
	private static final Logger logger =  Logger.getLogger (FileBasedStatusThread.class.getName());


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
	public  Date getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public  void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    
    
    @Override
    public  Set<String> getExternalIds() {
        return externalIds;
    }

    @Override
    public  void setExternalIds(Set<String> externalIds) {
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
	public void execute()  {
		listener.callStarted(this);
		
		
        //perform checks here if needed
        if (externalIds.isEmpty()){
            logger.debug(String.format(
                    "No external Ids. Existing run() for thread id: %s " +
                    "without making weservice call.%n", id));
            listener.callCompleted(this);
            return;
        }
        
        // An exception from the query or from statusChanged is logged and swallowed here, so
        // callCompleted below still runs after a failed read.
        try {
        	//pass the zero value here to allow the query service read all data from the file. It doesn't make any
        	// sense to use startIndex in this testplugin scenario
			IStatusQueryResult reply = queryService.getAssetStatus(0L);
			statusChangesList =reply.getAssets();
			// An empty reply produces no statusChanged call, and the listener then sees only
			// callStarted and callCompleted for this pass.
			if (listener != null && statusChangesList.size() >0 ){
	            listener.statusChanged(this, statusChangesList);
	        }
		} catch (Exception e) {
			logger.error("Error while querying service to get results: ", e);
		}
        

		listener.callCompleted(this);
	}

	
}
