/*
 * Polls the pending ingest-status entries held in the task registry and sends a task-complete
 * message for each one that has finished or timed out. run takes every registered entry, then
 * removes and notifies the timed-out ones, then groups the rest by REST client lookup key. For
 * each group, one client is queried for titles in the Succeeded, Failed and Canceled states. Each
 * entry matched by a response is removed from the registry and notified with that status. Any
 * exception ends the whole pass and is only logged.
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

/**
 * MediaFirst specific monitor that runs through all waiting
 * Ingest Status.  When a title reaches a final state (i.e., some "Ingest Complete" 
 * state such as Failed, Succeeded or condition like TimeOut etc.) send out notification.
 * 
 */
public class MediaFirstIngestStatusMonitor extends BaseTaskCompleteMonitor<MediaFirstIngestStatusCache> {
	private static final Logger logger = Logger
			.getLogger(MediaFirstIngestStatusMonitor.class);

	public MediaFirstIngestStatusMonitor(
			AbstractTaskCompleteMonitoringManager<MediaFirstIngestStatusCache> monitorMgr) {
		super(monitorMgr);
	}
	
	public void run() {
		logger.info("Startup MediaFirstIngestStatusMonitor thread.");

		try {
			List<MediaFirstIngestStatusCache> ingestStatusCaches = getTaskRegistry().getAllEntries();
			ingestStatusCaches = removeExpiredCaches(ingestStatusCaches);
			Map<String, List<MediaFirstIngestStatusCache>> hashMap = groupIngestStatusCaches(ingestStatusCaches);
			for (String restClientKey : hashMap.keySet()) {
				processStatusCaches(hashMap.get(restClientKey), restClientKey);
			}
		} catch (Exception e) {
			logger.error("MediaFirstIngestStatusMonitor encounters error!", e);
		}
		
		logger.info("End of Startup MediaFirstIngestStatusMonitor thread.");
	}
	
	/**
	 * Loops over the original list while removing from a copy, so the loop never modifies the list
	 * it is iterating. The copy holds only entries that have not timed out.
	 */
	private List<MediaFirstIngestStatusCache> removeExpiredCaches(List<MediaFirstIngestStatusCache> ingestStatusCaches) {
		List<MediaFirstIngestStatusCache> cachesCopy = new ArrayList<MediaFirstIngestStatusCache>(ingestStatusCaches);
		for (MediaFirstIngestStatusCache cache : ingestStatusCaches) {
			if (cache.isTimeOut()) {
				// Dropping the entry from the registry as well stops later runs from reporting the
				// same timeout again.
				removeEntry(cachesCopy, cache);
				logger.info(String.format("Entry %s timeout, fails to get the status.", cache.toString()));
				sendTimeoutNotification(cache);
			}
		}
		return cachesCopy;
	}
	
    private void removeEntry(List<MediaFirstIngestStatusCache> caches, MediaFirstIngestStatusCache cache) {
    	getTaskRegistry().removeEntry(cache);
    	caches.remove(cache);
    }
	
	private void processStatusCaches(List<MediaFirstIngestStatusCache> caches, String restClientKey) throws Exception {
		// After sorting by the caches' own ordering, the first entry's start time becomes the
		// lower bound for all three status queries in this group.
		Collections.sort(caches);
		// A group is never empty, because groupIngestStatusCaches creates each list only when it
		// adds an entry to it.
		String startUtc = caches.get(0).getStartUtc();
		MediaFirstRestClient restClient = new MediaFirstRestClient(restClientKey);
		List<IngestStatusResponse> statusResponses = restClient.getTitlesByIngestStatus(IngestStatus.Succeeded.toString(), startUtc);
		statusResponses.addAll(restClient.getTitlesByIngestStatus(IngestStatus.Failed.toString(), startUtc));
		statusResponses.addAll(restClient.getTitlesByIngestStatus(IngestStatus.Canceled.toString(), startUtc));
		// Sorting fixes which response getStatusResponse returns when several match one title,
		// since it takes the first match.
		Collections.sort(statusResponses);
		for (MediaFirstIngestStatusCache cache : caches) {
			logger.debug("checking registered entry:" + cache);
			IngestStatusResponse response = getStatusResponse(cache, statusResponses);
			if (response != null) {
				logger.debug(cache.getTitleId() + " get status: " + response.getStatus());
				// The entry leaves the registry before notifying, so a matched title is reported
				// once. Unmatched entries stay registered for the next run.
				getTaskRegistry().removeEntry(cache);
				sendNotification(cache, "titleStatus", response.getStatus().toString());
			}
		}
	}
	
	private static IngestStatusResponse getStatusResponse(MediaFirstIngestStatusCache cache, List<IngestStatusResponse> statusResponses) {
		String findingTitleId = cache.getTitleId();
		for (IngestStatusResponse response : statusResponses) {
			logger.debug(String.format("response entry: titleId=%s, time=%s", response.getTitleId(), response.getStartUtc()));
			// The title match ignores case, so cache id "abc" matches response id "ABC".
			boolean titleMatched = findingTitleId.equalsIgnoreCase(response.getTitleId());
			// Start times are compared as strings, lexicographically. A response whose start
			// equals the cache's start still counts, because the test is >= 0.
			boolean createAfterSpecifiedTime = response.getStartUtc().compareTo(cache.getStartUtc()) >= 0;
			logger.debug(String.format("titleMatched=%s, createAfterSpecifiedTime=%s", titleMatched?"true":"false", createAfterSpecifiedTime?"true":"false"));
			if (titleMatched && createAfterSpecifiedTime) {
				return response;
			}
		}
		
		return null;
	}
	
	private static Map<String, List<MediaFirstIngestStatusCache>> groupIngestStatusCaches(List<MediaFirstIngestStatusCache> statusCaches) throws MediaFirstAdaptorException {
		Map<String, List<MediaFirstIngestStatusCache>> hashMap = new HashMap<String, List<MediaFirstIngestStatusCache>>();
		for (MediaFirstIngestStatusCache cache : statusCaches) {
			String restClientKey = cache.getRestClientLookupKey();
			// Entries sharing a lookup key land in one list, so each key costs one client and
			// three queries per run.
			if (hashMap.containsKey(restClientKey)) {
				hashMap.get(restClientKey).add(cache);
			} else {
				List<MediaFirstIngestStatusCache> caches = new ArrayList<MediaFirstIngestStatusCache>();
				caches.add(cache);
				hashMap.put(restClientKey, caches);
			}
		}
		
		return hashMap;
	}
	
	private void sendTimeoutNotification(MediaFirstIngestStatusCache cache) {
		sendNotification(cache, "titleStatus", IngestStatus.Timeout.toString());
	}
	
	/**
	 * Sends a single-entry parameter map, addressed by the cache's request key, through the
	 * monitor manager.
	 */
	private void sendNotification(MediaFirstIngestStatusCache cache, String param, String value) {
		logger.info(String.format("send notification: %s=%s", param, value));
		String messageKey = cache.getRequestKey();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(param, value);
		
		getMonitorManager().sendTaskCompleteMessage(messageKey, params);
	}
}
