/*
 * Delivers all exported files in one HTTP POST through ApiReceiverRestClient and turns the
 * response status, or the REST exception raised, into a TransferStatus. Client and server error
 * exceptions keep their HTTP status; any other REST client failure becomes a generic HTTP error
 * status.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatusBuilder;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

/**
 * Publish the file using RESTfull service
 */

public class RESTDeliverer implements Deliverer {

    private static final Logger logger = LoggerFactory.getLogger(RESTDeliverer.class);

    private ApiReceiverRestClient apiReceiverRestClient;

    @Autowired
    @Required
    public void setApiReceiverRestClient(ApiReceiverRestClient apiReceiverRestClient) {
        this.apiReceiverRestClient = apiReceiverRestClient;
    }

    /**
     * The method to deliver the exported files to the defined endpoint
     */
    @Override
    public TransferStatus transfer(Endpoint endpoint, File... files) {
        List<File> exportedFiles = Lists.newArrayList(files);
        try {
            // An IllegalStateException from reading a file in the client is not caught here and
            // reaches the caller.
            return TransferStatusBuilder.create(apiReceiverRestClient.send(endpoint, exportedFiles));
        } catch (HttpClientErrorException e) {
            String msg = "Export failed in data delivery. " + e.getMessage();
            logger.error(msg, e);
            return TransferStatusBuilder.create(e.getStatusCode());
        } catch (HttpServerErrorException e) {
            String msg = "Export failed in data delivery. " + e.getMessage();
            logger.error(msg, e);
            return TransferStatusBuilder.create(e.getStatusCode());
        } catch (RestClientException e) {
            String msg = "Export failed in data delivery. " + e.getMessage();
            logger.error(msg, e);
            return TransferStatusBuilder.createHTTPError(e);
        }
    }

}
