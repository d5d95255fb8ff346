/*
 * Builds one timer-driven Camel route per publisher. On each tick the route triggers the shared
 * direct:ftpFromDatabase route, then delivers the body that route returns to the publisher's FTP
 * server or local folder. configure sets the same three kinds of header as the provider route,
 * with PUBLISHER_ID in place of PROVIDER_ID. It then sends to the URI from publisherToEndPointUri,
 * whose query comes from getOptionsForEndpoint, with values wrapped by optionValue when needed.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.camel.builder.RouteBuilder;
import org.apache.log4j.Logger;

/**
 * Create the camel journey for EPG from Database till FTP/FILE for Publishers.
 * 
 */
public final class PublisherRouteBuilder extends RouteBuilder {

    /**
     * Every publisher route names its timer with this one constant, so the routes differ only in
     * route id and period.
     */
    public static final String TIMER_FOR_PUBLISHERS = "TIMER_FOR_PUBLISHER";
    private final Publisher publisher;

    public static final String PUBLISHER_ID = "PUBLISHER_ID";
    public static final String IS_ETV = "IS_ETV";
    private static final Logger logger = Logger.getLogger(PublisherRouteBuilder.class);

    public PublisherRouteBuilder(Publisher publisher) {
        super();
        this.publisher = publisher;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.camel.builder.RouteBuilder#configure()
     */
    @Override
    public void configure() throws Exception {
        boolean isETV = publisher.getFormatDetails().isETV();
        // Frequency in seconds becomes the period in milliseconds, computed as a long, so 120
        // gives period=120000. fixedRate schedules each tick from the start time rather than from
        // the end of the previous run, and daemon keeps the timer thread from holding the JVM
        // open.
        from(
                "timer:"
                        + TIMER_FOR_PUBLISHERS
                        + "?daemon=true&fixedRate=true"
                        + "&period="
                        + (publisher.getFrequency() * 1000L))
                .setHeader("ROUTE_TYPE", simple(RouteTypeEnum.PUBLISHER.toString(), RouteTypeEnum.class))
                .setHeader(PUBLISHER_ID, simple(Long.toString(publisher.getId()), Long.class))
                .setHeader(IS_ETV, simple(Boolean.toString(isETV), Boolean.class)).to("direct:ftpFromDatabase")
                .routeId(getRouteName(publisher)).to(publisherToEndPointUri());
    }

    public static String getRouteName(Publisher publisher) {
        return String.valueOf(publisher.getId());
    }

    public String publisherToEndPointUri() throws Exception {
        String providerEndpointUri = null;
        Endpoint endPoint = publisher.getPublishDetails();
        EndpointSchemeEnum endPointScheme = endPoint.getEndpointTypeDetails().getName();
        switch (endPointScheme) {
        case ftp:

            StringBuilder filePath = new StringBuilder("/");
            if (endPoint.getFolder() != null) {
                filePath.append(endPoint.getFolder());
            }
            providerEndpointUri = new URI(endPointScheme.name(), endPoint.getUserName(), endPoint.getServerIp(),
                    (int) endPoint.getPort(), filePath.toString(), getOptionsForEndpoint(endPoint).toString(), null)
                            .toString();
            break;
        case file:
            providerEndpointUri = new URI(endPointScheme.name(), null, endPoint.getFolder(), -1, null,
                    getOptionsForEndpoint(endPoint), null).toString();
            break;
        default:
            throw new Exception("Endpoint of type - " + endPointScheme + " not supported");
        }
        return providerEndpointUri;
    }

    // Camel decodes the query before it splits it at '&', so such values go in RAW(...)
    private static String optionValue(final String value) {
        // For example, a password of a+b becomes RAW(a+b), while abc stays abc.
        return (value.contains("&") || value.contains("+")) ? "RAW(" + value + ")" : value;
    }

    private String getOptionsForEndpoint(Endpoint endPoint) {

        // Unlike the provider options there is no consumer.delay, so for a file endpoint with no
        // file name the list stays empty and the query is an empty string.
        List<String> options = new ArrayList<String>(3);

        if (endPoint.getFileName() != null) {
            options.add("fileName=" + optionValue(endPoint.getFileName()));
        }

        // Here separator=UNIX is added for every ftp publisher, with or without a file name.
        if (endPoint.getEndpointTypeDetails().getName().equals(EndpointSchemeEnum.ftp)) {
            options.add("separator=UNIX");
            if (endPoint.getPassword() != null) {
                options.add("password=" + optionValue(endPoint.getPassword()));
            }
        }
        StringBuilder uriOptions = new StringBuilder();
        // The first option goes in without a leading '&' and is taken off the list, so the loop
        // can prefix each remaining one. For example, fileName=epg.xml, separator=UNIX and
        // password=p join to fileName=epg.xml&separator=UNIX&password=p.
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
}
