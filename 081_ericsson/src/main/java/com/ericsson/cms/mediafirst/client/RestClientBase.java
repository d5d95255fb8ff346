package com.ericsson.cms.mediafirst.client;

import com.ericsson.cms.mediafirst.adaptor.MediaFirstAdaptorException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

/**
 * Jersey 1 base of the MediaFirst REST client: one client and the web resource of the server
 * address that each request path is added to.
 */
public abstract class RestClientBase {

    protected final Client client;
    protected final WebResource webResource;

    protected RestClientBase(final String serverAddress) throws MediaFirstAdaptorException {
        client = Client.create();
        webResource = client.resource(serverAddress);
    }
}
