/*
 * Delivers exported files to an API receiver over REST, picking the client from a map keyed by the
 * endpoint's authentication type. Several files go one request each unless the endpoint asks to
 * combine them, in which case all go in a single request. Each request is tried up to maxRetry
 * times with a fixed sleep between tries, and a final HTTP failure is turned into a transfer
 * status.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatusBuilder;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointAuthenticationType;
import com.ericsson.cms.epgmgmt.export.distribution.restclient.IApiReceiverRestClient;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

public class RESTDeliverer implements Deliverer {

    private static final Logger logger = LoggerFactory.getLogger(RESTDeliverer.class);

    /**
     * Keyed by authentication type; the one client looked up at the start of a transfer serves all
     * its requests.
     */
    private Map<EndpointAuthenticationType, IApiReceiverRestClient> apiReceiverRestClientMap;
    /**
     * Total attempts per request, not extra retries: 3 means at most two waits.
     */
    private int maxRetry = 3;
    /**
     * Seconds slept between attempts; with the defaults, at most 4 seconds of waiting per request.
     */
    private int retryIntervalInSecond = 2;

    @Override
    public TransferStatus transfer(Endpoint endpoint, File... files) {
        IApiReceiverRestClient apiReceiverRestClient = apiReceiverRestClientMap.get(endpoint.getAuthenticationType());
        List<File> exportedFiles = Lists.newArrayList(files);

        logger.debug("isCombineMultipleFilesIntoOneTransfer:{}", endpoint.isCombineMultipleFilesIntoOneTransfer());
        // A single file, or a set combine flag, sends everything in one request.
        if (exportedFiles.size() > 1 && !endpoint.isCombineMultipleFilesIntoOneTransfer()) {
            return transferPerFile(apiReceiverRestClient, endpoint, exportedFiles);
        }
        return retryTransfer(apiReceiverRestClient, endpoint, exportedFiles);
    }

    private TransferStatus transferPerFile(IApiReceiverRestClient apiReceiverRestClient, Endpoint endpoint, List<File> exportedFiles) {
        TransferStatus transferStatus = null;

        for (File file : exportedFiles) {
            List<File> tempfiles = Lists.newArrayList(file);
            transferStatus = retryTransfer(apiReceiverRestClient, endpoint, tempfiles);
            // Stops at the first unsuccessful file and returns its status; later files are not
            // sent.
            if (!transferStatus.isSuccess()) {
                break;
            }
        }
        return transferStatus;
    }

    private TransferStatus retryTransfer(IApiReceiverRestClient apiReceiverRestClient, Endpoint endpoint, List<File> exportedFiles) {
        RestClientException lastException = null;
        for (int i = 0; i < maxRetry; i++) {
            try {
                // A response returns at once; only a RestClientException keeps the loop going.
                return TransferStatusBuilder.create(apiReceiverRestClient.send(endpoint, exportedFiles));
            } catch (RestClientException ex) {
                lastException = ex;
                // The client decides whether the error is retryable; if not, the loop ends and the
                // error is mapped below.
                if (!apiReceiverRestClient.isRetryableException(endpoint, ex)) {
                    break;
                }
                // There is no wait after the last attempt. prepareRetry lets the client adjust for
                // the error and runs only when another try follows.
                if (i + 1 < maxRetry) {
                    logger.info("ready to retry distribute data to receiver, current retry time: {}", i + 1);
                    waitForNextRetry();
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    apiReceiverRestClient.prepareRetry(endpoint, ex);
                }
            }
        }
        // 4xx and 5xx errors map by their HTTP status code; any other client error becomes the
        // generic HTTP error status.
        if (lastException instanceof HttpClientErrorException || lastException instanceof HttpServerErrorException) {
            return TransferStatusBuilder.create(((HttpStatusCodeException) lastException).getStatusCode());
        }
        return TransferStatusBuilder.createHTTPError(lastException);
    }

    private void waitForNextRetry() {
        try {
            TimeUnit.SECONDS.sleep(retryIntervalInSecond);
        } catch (InterruptedException ex) {
            logger.warn("sleep is interrupted");
            Thread.currentThread().interrupt();
        }
    }

    public void setApiReceiverRestClientMap(Map<EndpointAuthenticationType, IApiReceiverRestClient> apiReceiverRestClientMap) {
        this.apiReceiverRestClientMap = apiReceiverRestClientMap;
    }

    public void setRetryIntervalInSecond(int retryIntervalInSecond) {
        this.retryIntervalInSecond = retryIntervalInSecond;
    }

}
