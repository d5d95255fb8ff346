/*
 * Runs one polling pass over pending MediaFirst ingest-status entries. Expired entries are removed
 * from the registry and reported as Timeout. The rest are grouped by REST client key, and for each
 * group one client queries succeeded, failed and canceled titles since the group's earliest start.
 * Each entry whose title appears in those results is removed and reported with its final status,
 * while entries with no match stay registered for a later pass. An error in one group is logged
 * without stopping the others.
 */
package com.ericsson.cms.mediafirst.notification;

import com.ericsson.cms.mediafirst.adaptor.MediaFirstAdaptorException;
import com.ericsson.cms.mediafirst.client.MediaFirstRestClient;
import com.ericsson.cms.mediafirst.entity.IngestStatus;
import com.ericsson.cms.mediafirst.entity.IngestStatusResponse;
import com.ericsson.cms.taskcomplete.monitor.AbstractTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MediaFirstIngestStatusMonitor extends BaseTaskCompleteMonitor<MediaFirstIngestStatusCache>{
	private final static Logger logger = Logger.getLogger(MediaFirstIngestStatusMonitor.class);
	
	public MediaFirstIngestStatusMonitor(AbstractTaskCompleteMonitoringManager<MediaFirstIngestStatusCache> monitorManager){
		super(monitorManager);
	}
	
	public void run() {
		logger.info("Startup MediaFirstIngestStatusMonitor thread.");
		try{
			List<MediaFirstIngestStatusCache> ingestStatusCaches = this.getTaskRegistry().getAllEntries();
			// Expired entries are handled first, so they get a Timeout notification and are not
			// also queried.
			ingestStatusCaches = removeExpiredCaches(ingestStatusCaches);
			
			Map<String, List<MediaFirstIngestStatusCache>> hashMap = groupIngestStatusCaches(ingestStatusCaches);
			
			for(String key: hashMap.keySet()){
				List<MediaFirstIngestStatusCache> requestWithSameServerCaches = hashMap.get(key);
				// Each group has its own try, so a failing server or query skips only that group.
				try{
					processStatusCaches(requestWithSameServerCaches, key);
				}catch(Exception ex){
					logger.error("MediaFirstIngestStatusMonitor fails to query status for " + key, ex);
				}
			}
			
		}catch(Exception ex){
			logger.error("MediaFirstIngestStatusMonitor encounters error!", ex);
		}
		logger.info("End of Startup MediaFirstIngestStatusMonitor thread.");
	}

	private List<MediaFirstIngestStatusCache> removeExpiredCaches(
			List<MediaFirstIngestStatusCache> ingestStatusCaches) {
		// Works on a copy so the loop over the original list can drop entries from the result.
		List<MediaFirstIngestStatusCache> returnCaches = new ArrayList<MediaFirstIngestStatusCache> (ingestStatusCaches);
		for(MediaFirstIngestStatusCache anEntry: ingestStatusCaches){
			if(anEntry.isTimeOut()){
				removeEntry(returnCaches, anEntry);
				logger.info(String.format("Entry %s timeout, fails to get the status.", anEntry.toString()));
				sendTimeoutNotification(anEntry);
			}
		}
		return returnCaches;
	}

	private void removeEntry(
			List<MediaFirstIngestStatusCache> returnCaches,
			MediaFirstIngestStatusCache anEntry) {
		// Removed from the distributed registry and from the local copy, so the entry is neither
		// queried now nor seen by the next pass.
		this.getTaskRegistry().removeEntry(anEntry);
		returnCaches.remove(anEntry);
	}

	private void processStatusCaches(
			List<MediaFirstIngestStatusCache> requestWithSameServerCaches, String key) throws Exception {
		
		// Sorting by start string puts the earliest at index 0, and that start becomes the query
		// start covering every entry in the group; groups are built from entries, so none is
		// empty.
		Collections.sort(requestWithSameServerCaches);
		String startUtc = requestWithSameServerCaches.get(0).getStartUtc();
		
		// The group key is split on underscores into server and resource by the single-argument
		// constructor.
		MediaFirstRestClient restClient = new MediaFirstRestClient(key);
		List<IngestStatusResponse> ingestStatusResponseList = 
				restClient.getTitlesByIngestStatus(IngestStatus.Succeeded.toString(), startUtc);
		// One query per final status, merged into a single list.
		ingestStatusResponseList.addAll(restClient.getTitlesByIngestStatus(IngestStatus.Failed.toString(), startUtc));
		ingestStatusResponseList.addAll(restClient.getTitlesByIngestStatus(IngestStatus.Canceled.toString(), startUtc));
		
		// Sorted by IngestStatusResponse's own ordering, which decides which match
		// getStatusResponse finds first.
		Collections.sort(ingestStatusResponseList);
		
		for(MediaFirstIngestStatusCache entry: requestWithSameServerCaches){
			logger.debug("checking registered entry:" + entry);
			IngestStatusResponse ingestStatusResponse = 
					getStatusResponse(entry, ingestStatusResponseList);
			if(ingestStatusResponse != null){
				logger.debug(entry.getTitleId() + " get status: " + ingestStatusResponse.getStatus());
				getTaskRegistry().removeEntry(entry);
				// notify the final ingest status
				sendNotification(entry, "titleStatus", ingestStatusResponse.getStatus().toString());
			}
		}
	}
	
	private static IngestStatusResponse getStatusResponse(
			MediaFirstIngestStatusCache entry,
			List<IngestStatusResponse> ingestStatusResponseList) {
		
		String findingTitleId = entry.getTitleId();
		for(IngestStatusResponse anResp: ingestStatusResponseList){
			logger.debug(String.format("response entry: titleId=%s, time=%s", anResp.getTitleId(), anResp.getStartUtc()));
			// Title ids match case-insensitively, and the response start must be on or after the
			// entry's start string, compared lexically; the first response meeting both is
			// returned, otherwise null.
			boolean matched = findingTitleId.equalsIgnoreCase(anResp.getTitleId());
			boolean laterThanStartRegisterTime = (anResp.getStartUtc().compareTo(entry.getStartUtc()) >= 0);
			logger.debug(String.format("titleMatched=%s, createAfterSpecifiedTime=%s", 
					matched ? "true" : "false", laterThanStartRegisterTime ? "true" : "false"));
			if(matched && laterThanStartRegisterTime){
				return anResp;
			}
		}
		return null;
	}
	
	
	private static Map<String, List<MediaFirstIngestStatusCache>> groupIngestStatusCaches(List<MediaFirstIngestStatusCache> ingestStatusCacheList) 
			throws MediaFirstAdaptorException{
		Map<String, List<MediaFirstIngestStatusCache>> hashMap = new HashMap<String, List<MediaFirstIngestStatusCache>>();
		for(MediaFirstIngestStatusCache an: ingestStatusCacheList){
			// Groups by lookup key, keeping registry order within each group.
			String key = an.getRestClientLookupKey();
			if(hashMap.containsKey(key)){
				hashMap.get(key).add(an);
			}else{
				List<MediaFirstIngestStatusCache> entryList = new ArrayList<MediaFirstIngestStatusCache>();
				entryList.add(an);
				hashMap.put(key, entryList);
			}
		}
		return hashMap;
	}
	
	private void sendTimeoutNotification(MediaFirstIngestStatusCache entry) {
		sendNotification(entry, "titleStatus", IngestStatus.Timeout.toString());
	}

	private void sendNotification(MediaFirstIngestStatusCache entry, String statusPropertyName, String statusPropertyValue) {
		logger.info(String.format("send notification: %s=%s", statusPropertyName, statusPropertyValue));
		// The task-complete message is keyed by the entry's request key and carries one property
		// named titleStatus holding the status text.
		String messageKey = entry.getRequestKey();
		Map<String, String> propertyMap = new HashMap<String, String>();
		propertyMap.put(statusPropertyName, statusPropertyValue);
		this.getMonitorManager().sendTaskCompleteMessage(messageKey, propertyMap);
	}

}
