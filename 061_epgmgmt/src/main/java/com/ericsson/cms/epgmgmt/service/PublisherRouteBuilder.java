package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.PublisherRoutePolicy;
import com.ericsson.cms.epgmgmt.util.ConfigProperties;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.component.file.GenericFileOperationFailedException;
import org.apache.camel.impl.ScheduledPollEndpoint;

/**
 * Builds one Camel timer route per publisher that pulls EPG data through direct:ftpFromDatabase
 * and writes it to the publisher's ftp or file endpoint.
 */
public final class PublisherRouteBuilder extends BaseRouteBuilder {
    public static final String TIMER_FOR_PUBLISHERS = "TIMER_FOR_PUBLISHER";
    private final Publisher publisher;
    public static final String PUBLISHER_ID = "PUBLISHER_ID";

    public PublisherRouteBuilder(final Publisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void configure() throws Exception {
        // Determine if publisher is meant for ETV Solution
        final boolean isETV = publisher.getEpgFormat().isETV();
        // Get the route name for this publisher
        String publisherRouteId = getRouteName(this.publisher);
        // Get the standard interval duration and convert into milliseconds
        long frequency = (this.publisher.getFrequency() > 0 ? this.publisher.getFrequency() * 1000 : 60000);
        // Calculate the lag time
        long delay = calculateInitialDelay(super.getLastRuntime(publisherRouteId), frequency, publisherRouteId);
        // A failed ftp/file operation is marked handled with no redelivery and sent to the ingest
        // error handler, so the exception does not propagate out of the route.
        onException(GenericFileOperationFailedException.class)
        .handled(true)
        .maximumRedeliveries(0)
        .to(ConfigProperties.getPropertyValue("INGEST_ERROR_HANDLER_URI", "ejb:cms/AlarmActivityLogManager/local?method=createIngestErrorLog(*)"));
        
        // fixedRate=true keeps firings on the period grid even when a publish runs long;
        // daemon=true keeps the timer thread from blocking JVM shutdown.
        from("timer:" + TIMER_FOR_PUBLISHERS + "?daemon=true&fixedRate=true&period=" +  frequency + "&delay=" + delay)
            .routePolicy(new PublisherRoutePolicy())
            .setHeader("ROUTE_TYPE", simple(RouteTypeEnum.PUBLISHER.toString(), RouteTypeEnum.class))
            .setHeader(PUBLISHER_ID, simple(Long.toString(this.publisher.getId()), Long.class))
            .setHeader("IS_ETV", simple(Boolean.toString(isETV), Boolean.class))
            .routeId(publisherRouteId)
            .to("ejb:cms/AlarmActivityLogManager/local?method=logSystemInfo(*, 'Starting EPG publish')")
            .to("direct:ftpFromDatabase")
            .to(createEndpoint())
            .to("ejb:cms/AlarmActivityLogManager/local?method=logSystemInfo(*, 'Finished EPG publish')");
    }

    /**
     * Get a route id for a publisher. Used in various places - always getRouteName!
     */
    public static String getRouteName(Publisher publisher) {
        // The id is derived only from the publisher id, so two builders for the same publisher
        // collide on route id.
        return "Publisher_" + String.valueOf(publisher.getId());
    }

    /**
     * Only ScheduledPollEndpoint instances get the custom poll strategy; other endpoint types are
     * returned as resolved.
     */
    @SuppressWarnings("unchecked")
    private Endpoint createEndpoint() throws Exception {
        // Get the publish destination details
        String publisherEndpoint = publisherToEndPointUri();
        // Resolve the camel endpoint
        Endpoint endpoint = super.getContext().getEndpoint(publisherEndpoint);
        // Determine if the endpoint object is of interest to us
        if (endpoint instanceof ScheduledPollEndpoint) {
            // Get the camel consumer properties
            Map<String, Object> consumerProperties = ((ScheduledPollEndpoint) endpoint).getConsumerProperties();
            // Determine if consumer properties exist
            if (consumerProperties == null) {
                // Should it not exist, create a hashmap in which to place the 'pollStrategy' object
                consumerProperties = new HashMap<>();
                // Set the newly created consumer properties
                ((ScheduledPollEndpoint) endpoint).setConsumerProperties(consumerProperties);
            }
            // Set the 'pollstrategy' camel consumer property with our custom implementation
            consumerProperties.put("pollStrategy", new PublisherPollStrategy(publisher));
        }
    
        // The same Endpoint instance from the context is returned, so the pollStrategy set above
        // applies to it.
        return endpoint;
    }

    public String publisherToEndPointUri() throws Exception {
        // Stays null only if a case forgets to assign; every supported case assigns and the
        // default throws.
        String providerEndpointUri = null;

        // Get the endpoint details
        com.ericsson.cms.epgmgmt.entity.Endpoint endPoint = publisher.getPublishDetails();
        // Get the endpoint scheme protocol
        EndpointSchemeEnum endPointScheme = endPoint.getEndpointTypeDetails().getName();
        // Handle production of publisher endpoint uri string
        switch (endPointScheme) {
            // The path always starts with "/", so a null folder yields the server root. The URI
            // constructor percent-encodes illegal characters in the user, path and query parts.
            case ftp:
                // Create a generic field for the endpoint path
                StringBuilder filePath = new StringBuilder("/");
                // Should the ftp endpoint store a folder (Should be, but it's not compulsory)
                if (endPoint.getFolder() != null) {
                    // Set the folder path
                    filePath.append(endPoint.getFolder());
                }
                // Create the publisher endpoint uri string
                providerEndpointUri = new URI(endPointScheme.name(),
                        endPoint.getUserName(),
                        endPoint.getServerIp(),
                        (int) endPoint.getPort(),
                        filePath.toString(),
                        getOptionsForEndpoint(endPoint).toString(),
                        null).toString();
                // Break out of the case statement
                break;
            // For file endpoints the folder is passed as the URI host argument with no port, so
            // the folder string must be valid in that position or URI throws URISyntaxException.
            case file:
                // Construct the providerEndpointUri string
                providerEndpointUri = new URI(endPointScheme.name(),
                        null,
                        endPoint.getFolder(),
                        -1,
                        null,
                        getOptionsForEndpoint(endPoint),
                        null).toString();
                // Break out of the case statement
                break;
            // Any scheme other than ftp or file fails route configuration.
            default:
                // Throw a new exception
                throw new Exception("Endpoint of type - " +  endPointScheme + " not supported");
        }
        // Return the endpoint definition
        return providerEndpointUri;
    }
    
    // Camel decodes the query before it splits it at '&', so such values go in RAW(...)
    private static String optionValue(final String value) {
        return (value.contains("&") || value.contains("+")) ? "RAW(" + value + ")" : value;
    }

    /**
     * Returns "a=b&c=d" with no leading '?'; the URI constructor adds it. Returns an empty string
     * when no option applies.
     */
    private String getOptionsForEndpoint(com.ericsson.cms.epgmgmt.entity.Endpoint endPoint) {
        // Create an array to store the endpoint options
        List<String> options = new ArrayList<>(3);
        // Add the file name option
        if (endPoint.getFileName() != null) {
            options.add("fileName=" + optionValue(endPoint.getFileName()));
        }
        // Ftp specific options
        if (endPoint.getEndpointTypeDetails().getName().equals(EndpointSchemeEnum.ftp)) {
            
            // No reconnect and disconnect after each transfer, so each timer tick opens a fresh
            // connection and a failure surfaces at once to the onException handler.
            options.add("maximumReconnectAttempts=0");
            options.add("disconnect=true");
            options.add("separator=UNIX");
            // Determine if we need to add the password into options
            if (endPoint.getPassword() != null) {
                // The password is placed in the query string as given; the URI constructor encodes
                // only characters that are illegal in a query.
                options.add("password=" + optionValue(endPoint.getPassword()));
            }
        }
        
        // Create the options string
        StringBuilder uriOptions = new StringBuilder();
        // The first option is written without a separator and removed, so the loop below can
        // prefix each remaining one with '&'.
        if (options.size() > 0) {
            uriOptions.append(options.get(0));
            options.remove(0);
        }
        for (String option : options) {
            uriOptions.append("&");
            uriOptions.append(option);
        }
        
        return uriOptions.toString();
    }

    public static long getPublisherId (Exchange exchange) {
        // Throws NullPointerException if the header is absent, and ClassCastException if it is not
        // a Long.
        return (Long) exchange.getIn().getHeader(PUBLISHER_ID);
    }
}
