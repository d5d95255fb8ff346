/*
 * Base for route builders that turn a job's task endpoint into a Camel endpoint. createEndpoint
 * asks getEndpointURI for the URI, built from the endpoint entity's scheme, server, port, folder
 * and user, with the query string taken from the subclass's getOptionsForEndpoint. The URI is
 * resolved in the builder's CamelContext, and scheduled-poll endpoints also receive the subclass's
 * poll strategy.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.exception.ServiceException;
import com.ericsson.cms.epgmgmt.service.IJob;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.ScheduledPollEndpoint;
import org.apache.camel.spi.PollingConsumerPollStrategy;
import org.apache.commons.lang.StringUtils;

public abstract class BaseRouteBuilder extends RouteBuilder {

    /**
     * Header name for the ETV flag; ExportRoute reads the same name in its choice.
     */
    public static final String IS_ETV = "IS_ETV";

    protected Endpoint createEndpoint(IJob job) throws URISyntaxException {
        Task task = job.getTask();
        String endpointURI = getEndpointURI(task.getEndpoint());

        Endpoint endpoint = super.getContext().getEndpoint(endpointURI);
        // Only scheduled-poll endpoints take a poll strategy; other endpoints are returned as
        // resolved. A missing property map is created and set first so the put has a target.
        if ((endpoint instanceof ScheduledPollEndpoint)) {
            Map<String, Object> consumerProperties = ((ScheduledPollEndpoint) endpoint).getConsumerProperties();
            if (consumerProperties == null) {
                consumerProperties = new HashMap<String, Object>();
                ((ScheduledPollEndpoint) endpoint).setConsumerProperties(consumerProperties);
            }
            consumerProperties.put("pollStrategy", getPollStrategy());
        }
        return endpoint;
    }

    protected abstract PollingConsumerPollStrategy getPollStrategy();

    public String getEndpointURI(com.ericsson.cms.epgmgmt.entity.Endpoint endpoint) throws URISyntaxException {
        EndpointSchemeEnum endPointScheme = endpoint.getEndpointType();
        String providerEndpointUri = null;
        StringBuilder filePath = new StringBuilder("/");
        // A blank user name becomes null, so no user part is written into the URI.
        String username = StringUtils.isBlank(endpoint.getUserName()) ? null : endpoint.getUserName();
        switch (endPointScheme) {
            case ftp:
                if (endpoint.getFolder() != null)
                    filePath.append(endpoint.getFolder());
                providerEndpointUri = new URI(endPointScheme.name(), username,
                        endpoint.getServerIp(), (int) endpoint.getPort(),
                        filePath.toString(), getOptionsForEndpoint(endpoint), null).toString();
                break;
            case sftp:
                if (endpoint.getFolder() != null)
                    filePath.append(endpoint.getFolder());
                providerEndpointUri = new URI(endPointScheme.name(), username,
                        endpoint.getServerIp(), (int) endpoint.getPort(),
                        filePath.toString(), getOptionsForEndpoint(endpoint), null).toString();
                break;
            case file:
                // For the file scheme the folder goes in the host position, with no port (-1) and
                // no path.
                providerEndpointUri = new URI(endPointScheme.name(), null,
                        endpoint.getFolder(), -1, null,
                        getOptionsForEndpoint(endpoint), null).toString();
                break;
            default:
                throw new ServiceException("Endpoint of type - " + endPointScheme + " not supported");
        }
        return providerEndpointUri;
    }

    abstract String getOptionsForEndpoint(com.ericsson.cms.epgmgmt.entity.Endpoint endpoint);
}
