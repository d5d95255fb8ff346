/*
 * Polls a status query service page by page and reports to its listener each asset status that is
 * newer than the previous run. execute announces the call, then fetchAndReportResults walks the
 * pages from index 0. It filters beans by the lastUpdate cutoff and by the handledAsset map of
 * identifier to last reported timestamp, and keeps one bean per identifier. At the end it moves
 * lastUpdate forward and swaps in the new handled map. The query service and listener must be set
 * before execute runs.
 */
package com.ericsson.cms.sites.monitoring.mediaroom;

import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryResult;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class MediaRoomStatusQueryThread implements IStatusQueryThread {

	/**
	 * Cutoff for the next poll, set to five minutes before the newest reported timestamp so that
	 * consecutive polls overlap; a null value lets every bean pass the time check.
	 */
	Date lastUpdate = null;
	Set<String> externalIds = Collections.synchronizedSet(new HashSet<String>());

	/* Reference to Mediaroom Service object */
	IStatusQueryServiceFacade queryService = null;
	IStatusListener listener = null;
	private List<IAssetStatusBean> statusChangesList = Collections.synchronizedList(new ArrayList<IAssetStatusBean>());
	private String id = null;
	private static final Logger logger=new TitleWoContextLogger(Logger.getLogger(MediaRoomStatusQueryThread.class));
	/**
	 * Identifier to timestamp of what the previous run reported, used to skip beans that fall in
	 * the overlap window but were already sent.
	 */
	private Map<String,Long> handledAsset = new HashMap<String,Long>();
	
	
	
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

	public void execute()
    {
    	listener.callStarted(this);
        // An empty id set ends the call right after callStarted, so no query is made and
        // callCompleted is not sent.
        if (externalIds.size() == 0) {
        	logger.debug(String.format(
                    "No external Ids. Existing run() for thread id: %s without making weservice call.%n", id));
        	return;
        }

        try {
        	fetchAndReportResults();
        	listener.callCompleted(this);
		} catch (Exception e) {
			// A failure while paging or in the listener is logged and not rethrown, and
			// callCompleted is skipped; lastUpdate and handledAsset only change once every page
			// has been read.
			logger.error(e.getMessage(),e);
		} 


    }
    
    private void fetchAndReportResults() throws Exception
    {
    	long pageIndex = 0;
        Date latestUpdateDate = null;
        Map<String,Long> newHandledAsset = new HashMap<String,Long>();
    	// The same list instance is handed to the listener and is cleared here on the next run, so
    	// a listener that keeps it must copy it.
    	statusChangesList.clear();
    	// Maps an identifier to its position in statusChangesList, so a later bean for the same
    	// asset replaces the earlier entry instead of adding a second one; i is the next free
    	// position.
    	Map<String,Integer> changeListAssetIdIndexMap = new HashMap<String,Integer>();
    	int i=0;
        do {

        	IStatusQueryResult result = queryService.getAssetStatus(pageIndex);
        	long nextIndex = result.getNextPage();
        	// A next page of -1 ends the loop after this page has been processed.
        	pageIndex = nextIndex;
        	List<? extends IAssetStatusBean> assetStatusList = result.getAssets();
        	if(assetStatusList != null && assetStatusList.size()!= 0 )
        	{
        		
        		logger.debug("LASTUPDATE: " + lastUpdate);
        		for(IAssetStatusBean si : assetStatusList)
        		{
        			//handling the time zone issue
        			Calendar gmtModifiedDateTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        			gmtModifiedDateTime.setTimeInMillis(si.getTimestamp());
        			
        			logger.debug(si.getAssetID() + "  |  gmtModifiedTime: "+ gmtModifiedDateTime.getTime());
        			// Beans at or before the cutoff are ignored; with the five-minute overlap, a
        			// newest timestamp of 10:07 gives a cutoff of 10:02, so a bean stamped 10:05
        			// is read again on the next poll.
        			if(lastUpdate == null || gmtModifiedDateTime.getTime().after(lastUpdate) ){
        			
	        			// An already reported bean is not sent again, but its old timestamp is
	        			// carried into the new map so it stays suppressed while it is still inside
	        			// the overlap window; if the bean is seen twice, the larger carried
	        			// timestamp is kept.
	        			if(isAssetHandled(si)){
		        			if(!newHandledAsset.containsKey(si.getIdentifier()) 
		        					|| (newHandledAsset.get(si.getIdentifier()).longValue()
		        							< handledAsset.get(si.getIdentifier()).longValue())){
		        				registerHandledAsset(newHandledAsset,si.getIdentifier(),
		        						handledAsset.get(si.getIdentifier()).longValue());
	        				}
	        			} else {
	        				logger.info("New Asset Status updated: " + si.toString());
	        				
		        			if(changeListAssetIdIndexMap.containsKey(si.getIdentifier())){
		        				// Within one run, a bean with a newer or equal timestamp for the
		        				// same identifier replaces the stored bean in place; an older one
		        				// is dropped.
		        				if(statusChangesList.get(changeListAssetIdIndexMap.get(si.getIdentifier())).getTimestamp()
		        						<=si.getTimestamp())
		        				{
		        					statusChangesList.set(changeListAssetIdIndexMap.get(si.getIdentifier()),si);
		        					registerHandledAsset(newHandledAsset,si.getIdentifier(),
		        							si.getTimestamp());
		        				}
		        			} else {
			        			statusChangesList.add(si);
			        			changeListAssetIdIndexMap.put(si.getIdentifier(),i++);
			        			registerHandledAsset(newHandledAsset,si.getIdentifier(),
			        					si.getTimestamp());
		        			}
		        			// Every unhandled bean inside the window moves latestUpdateDate
		        			// forward, even one that lost to a newer duplicate.
		        			if(latestUpdateDate == null || gmtModifiedDateTime.getTime().after(latestUpdateDate))
		        			{
		        				latestUpdateDate = gmtModifiedDateTime.getTime();
		        			}

	        			}
        			}
        		}
        	} else {
        		// an empty page ends the paging
        		break;
        	}
    		
    	} while (pageIndex != -1);
        
        // If no new bean was found, the cutoff is left as it was.
        if(latestUpdateDate != null){
        	setLastUpdate(getFiveMinuteEarlier(latestUpdateDate));
        }
    	
        // An empty new map keeps the previous one, so a poll that finds nothing in the window does
        // not forget what was already reported.
        if(!newHandledAsset.isEmpty()){
    		handledAsset = newHandledAsset;
    	}
    	
        // Report the collected status changes to the listener
        if(listener!=null && statusChangesList.size()>0){
        	listener.statusChanged(this,statusChangesList);
        }
    }

    
    
    private void registerHandledAsset(Map<String, Long> newHandledAsset,
			String identifier, long timestamp) {
		newHandledAsset.put(identifier, timestamp);
	}

	/**
	 * True only when this identifier was reported before with a timestamp equal to or later than
	 * the bean's, so a newer status for the same asset counts as new.
	 */
	private boolean isAssetHandled(IAssetStatusBean si) {
		Long handledAssetTimestamp = handledAsset.get(si.getIdentifier());
		if(handledAssetTimestamp !=null && handledAssetTimestamp>= si.getTimestamp())
		{
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Subtracts five minutes on a GMT calendar; for example, 10:07:30 becomes 10:02:30.
	 */
	private Date getFiveMinuteEarlier(Date time){
		Calendar gmtModifiedDateTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		gmtModifiedDateTime.setTime(time);
		gmtModifiedDateTime.add(Calendar.MINUTE, -5);
		return gmtModifiedDateTime.getTime();
	}

}
