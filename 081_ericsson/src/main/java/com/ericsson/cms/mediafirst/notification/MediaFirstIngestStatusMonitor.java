/*
 * Runs one polling pass over the ingest tasks held in the shared manager's registry. run first
 * sends a Timeout notification for each expired entry and unregisters it, then groups the
 * remaining entries by REST client lookup key. For each group it asks the remote service for
 * titles in the Succeeded, Failed and Canceled states since the group's earliest startUtc,
 * following skip tokens across pages. Each entry is matched to a response with the same title id
 * and a startUtc no earlier than its own. A match sends a completion message keyed by the request
 * key and removes the entry, while unmatched entries stay registered for the next pass.
 */
package com.ericsson.cms.mediafirst.notification;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.client.MediaFirstRestClient;
import com.ericsson.cms.mediafirst.entity.IngestStatus;
import com.ericsson.cms.mediafirst.entity.IngestStatusResponse;
import com.ericsson.cms.mediafirst.entity.IngestStatusesPaginatedResponse;
import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sun.jersey.api.client.ClientResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MediaFirstIngestStatusMonitor extends BaseTaskCompleteMonitor<MediaFirstIngestStatusCache> {

	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(MediaFirstIngestStatusMonitor.class));

	private MediaFirstIngestStatusMonitorManager mgr = MediaFirstIngestStatusMonitorManager.getInstance();

	@Override
	public void run() {

		logger.info("Startup MediaFirstIngestStatusMonitor thread.");

        try {
            // scan all current tasks
            List<MediaFirstIngestStatusCache> ingestStatusCaches = mgr.getTaskRegistry().getAllEntries();

            // remove timeout caches from ingestStatuscaches
            ingestStatusCaches = removeExpiredCaches(ingestStatusCaches);

            // group the ingest caches by rest client lookup key
            Map<String, List<MediaFirstIngestStatusCache>> hashMap = groupIngestStatusCaches(ingestStatusCaches);

			// for each rest client
			for (Map.Entry<String, List<MediaFirstIngestStatusCache>> entry : hashMap.entrySet()) {
                // find ingest status by list-ingest-queue API and send notification(s)
				try {
					// Each client group has its own try, so a failed query for one lookup key
					// still lets the other groups be processed.
					processStatusCaches(entry.getValue(), entry.getKey());
				} catch (Exception ex) {
					logger.error("MediaFirstIngestStatusMonitor fails to query status for " + entry.getKey(), ex);
				}
			}

        } catch (Exception ex) {
            // A failure outside the per-client queries ends the whole pass. Entries not yet handled
            // stay registered and are retried on the next run.
            logger.error("MediaFirstIngestStatusMonitor encounters error!", ex);
        }
        logger.info("End of Startup MediaFirstIngestStatusMonitor thread.");

    }

	/**
	 * Walks the original list but removes from a copy, so the loop never changes the list it is
	 * iterating. The notification comes before removal, so if sending throws, the entry stays
	 * registered and the pass ends.
	 */
	private List<MediaFirstIngestStatusCache> removeExpiredCaches(List<MediaFirstIngestStatusCache> ingestStatusCaches)
            throws Exception {
        List<MediaFirstIngestStatusCache> cachesCopy = new ArrayList<MediaFirstIngestStatusCache>(ingestStatusCaches);

        for (MediaFirstIngestStatusCache cache : ingestStatusCaches) {
            if (cache.isTimeOut()) {
                sendTimeoutNotification(cache);
                removeEntry(cachesCopy, cache);

                logger.info(String.format("Entry %s timeout, fails to get the status.", cache.toString()));
            }
        }

        return cachesCopy;

    }

	private void removeEntry(List<MediaFirstIngestStatusCache> caches, MediaFirstIngestStatusCache cache) {
        mgr.getTaskRegistry().removeEntry(cache);
        caches.remove(cache);

	}

	private void processStatusCaches(List<MediaFirstIngestStatusCache> caches, String restClientKey) throws Exception {

		// Groups are created holding one entry, so get(0) is safe, and after sorting it is the
		// earliest start. Querying from that start covers every entry in the group.
		Collections.sort(caches);

		String startUtc = caches.get(0).getStartUtc();

        // Get 3 lists with titles of each final ingest status from MediaFirst
		List<IngestStatusResponse> statusResponses = constructListWithTitleIngestStatus(restClientKey,
				IngestStatus.Succeeded.toString(), startUtc);
		statusResponses.addAll(
				constructListWithTitleIngestStatus(restClientKey, IngestStatus.Failed.toString(), startUtc));
		statusResponses.addAll(
				constructListWithTitleIngestStatus(restClientKey, IngestStatus.Canceled.toString(), startUtc));
		// getStatusResponse returns the first match in this sorted order.
		Collections.sort(statusResponses);


		for (MediaFirstIngestStatusCache cache : caches) {

			logger.debug("checking registered entry:" + cache);

			// A null result means no final status has been seen yet, so the entry is kept for a
			// later pass.
			IngestStatusResponse response = getStatusResponse(cache, statusResponses);

			if (response!=null) {
				logger.debug(cache.getTitleId() + " get status: " + response.getStatus());
    			Map<String, Object> params = new HashMap<String, Object>();
				params.put("mfTitleStatus", response.getStatus().toString());
				params.put("mfTitleId", response.getTitleId());
				params.put("mfRequestId", response.getMfRequestId());

                sendNotification(cache, params);

				// Removal follows the send, so if sendNotification throws, this entry and the rest
				// of the group stay registered.
				mgr.getTaskRegistry().removeEntry(cache);
			}
		}
	}

    /**
     * Example: for an entry starting at 10:00, responses for its title at 09:50 and 10:05 give
     * false then true for the time check, so the 10:05 response is returned. Title ids are
     * compared ignoring case.
     */
    private static IngestStatusResponse getStatusResponse(MediaFirstIngestStatusCache cache,
            List<IngestStatusResponse> statusResponses) {
        String findingTitleId = cache.getTitleId();

        for (IngestStatusResponse response : statusResponses) {
			logger.debug(String.format("response entry: titleId=%s, time=%s", response.getTitleId(),
					response.getStartUtc()));

			boolean titleMatched = findingTitleId.equalsIgnoreCase(response.getTitleId());
			boolean createAfterSpecifiedTime = response.getStartUtc().compareTo(cache.getStartUtc()) >= 0;
			logger.debug(String.format("titleMatched=%s, createAfterSpecifiedTime=%s", titleMatched ? "true" : "false",
					createAfterSpecifiedTime ? "true" : "false"));
            if (titleMatched && createAfterSpecifiedTime) {
                return response;
            }

        }
		return null;
	}

	/**
	 * Collects entries into one list per lookup key, keeping the order of the input list within
	 * each group.
	 */
	private static Map<String, List<MediaFirstIngestStatusCache>> groupIngestStatusCaches(
			List<MediaFirstIngestStatusCache> statusCaches) {

		Map<String, List<MediaFirstIngestStatusCache>> hashMap = new HashMap<String, List<MediaFirstIngestStatusCache>>();
		for (MediaFirstIngestStatusCache cache : statusCaches) {
			String restClientKey = cache.getRestClientLookupKey();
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

	/**
	 * The timeout message carries only the status, with no title id or request id, unlike a
	 * matched completion.
	 */
	private void sendTimeoutNotification(MediaFirstIngestStatusCache cache) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mfTitleStatus", IngestStatus.Timeout.toString());
        sendNotification(cache, params);

    }

	/**
	 * cache: cache of title task configuration from the service
	 * for instance, request key, title id etc.
	 * params: title status (the status from MediaFirst)
	 */
	private void sendNotification(MediaFirstIngestStatusCache cache, Map<String, Object> params) throws Exception {

		for (Map.Entry<String, Object> entry : params.entrySet()) {
			logger.info(String.format("send notification: %s=%s",
					entry.getKey(), entry.getValue()));
        }

        // The message is addressed by the task's request key, which the manager uses to route the
        // completion.
        String messageKey = cache.getRequestKey();
		mgr.sendTaskCompleteMessage(messageKey, params);
	}

	/**
	 * Pages through results until the skip token is empty. Example: pages of 100 and 40 titles,
	 * with a token only on the first page, return 140 entries. A non-OK status stops the loop and
	 * returns whatever pages were already collected.
	 */
	private List<IngestStatusResponse> constructListWithTitleIngestStatus(String restClientKey, String ingestStatus,
			String startUtc) throws Exception {
		logger.debug(String.format("start query status: [status=%s, startUtc=%s]", ingestStatus, startUtc));

		MediaFirstRestClient restClient = new MediaFirstRestClient(restClientKey);
		List<IngestStatusResponse> statusResponses = new ArrayList<IngestStatusResponse>(1000);
		String skipToken = null;

		int part = 1;
		do {
			logger.debug("part: " + part);

			MediaFirstResponse mfResponse = restClient.getTitlesByIngestStatus(ingestStatus, startUtc, skipToken);
            // Built before the status check so the failure log can include the id of this request.
            String mfRequestId = mfResponse.buildMfRequestId();

			if (mfResponse.getStatusCode() != ClientResponse.Status.OK.getStatusCode()) {
				logger.error(
						String.format("Fails to query title status. MediaFirst return code: %d. MediaFirst request id: %s", mfResponse.getStatusCode(), mfRequestId));

				// ignore this time's execution
				break;
			}

            String bodyStr = mfResponse.getMessage();
            logger.debug("ingest-queue response body:" + bodyStr);

			IngestStatusesPaginatedResponse statusesPaginatedResponse = new ObjectMapper().readValue(bodyStr,
					IngestStatusesPaginatedResponse.class);
            MediaFirstUtil.display(logger, statusesPaginatedResponse);

            List<IngestStatusResponse> listInOneRequest = statusesPaginatedResponse.getTitles();
            populateMfRequestId(listInOneRequest, mfRequestId);

            // Add the items into the result list
            statusResponses.addAll(listInOneRequest);

            // update for next request
            skipToken = statusesPaginatedResponse.getSkipToken();
            part++;

        } while (StringUtil.isNotEmpty(skipToken));

		logger.debug(String.format("end query status: count=%d", statusResponses.size()));

		return statusResponses;
	}

    /**
     * Stamps each title with the id of the page request that returned it, and does nothing for a
     * null or empty page.
     */
    private void populateMfRequestId(List<IngestStatusResponse> responseList, String mfRequestId) {
        if (responseList == null || responseList.isEmpty()) {
            return;
        }
        for (IngestStatusResponse statusResponse : responseList) {
            statusResponse.setMfRequestId(mfRequestId);
            }
    }

}
