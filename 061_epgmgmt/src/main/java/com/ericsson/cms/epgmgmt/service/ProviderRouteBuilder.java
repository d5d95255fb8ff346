/*
 * Builds the Camel route that polls one provider's FTP server or local folder on a schedule and
 * hands what it finds to direct:ftpToDatabase. configure gets its endpoint from createEndpoint.
 * createEndpoint takes the URI from providerToEndPointUri, whose options come from
 * getOptionsForEndpoint, and attaches a ProviderPollStrategy to the endpoint's consumer. The
 * options include a first-poll delay derived from the route's last recorded start time. Each
 * exchange gets headers naming the route type, the provider id and which processing steps to run.
 * For ETV providers those step flags are fixed; otherwise they come from the provider's plugin.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.ProviderRoutePolicy;
import com.ericsson.cms.epgmgmt.plugin.EPGPluginManager;
import com.ericsson.cms.epgmgmt.plugin.PluginFactory;
import com.ericsson.cms.epgmgmt.util.ConfigProperties;
import com.ericsson.cms.epgmgmt.util.RegexUtil;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.PluginAttribute;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.camel.impl.ScheduledPollEndpoint;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Class for a Camel Route that deals with a Provider.
 * 
 */
public class ProviderRouteBuilder extends BaseRouteBuilder {

    /**
     * The provider this route is built for. It is read during configure and again for every
     * exchange in setHeaders.
     */
    final Provider provider;

    /**
     * Header key for the provider id. setHeaders and ProviderPollStrategy write the same text as a
     * literal.
     */
    public static final String PROVIDER_ID = "PROVIDER_ID";

    private static final Logger logger = Logger.getLogger(ProviderRouteBuilder.class);

    public ProviderRouteBuilder(Provider p) throws URISyntaxException {
        this.provider = p;
    }

    @Override
    public void configure() throws Exception {
        boolean isETV = provider.getEpgFormat().isETV();
        // Only the non-ETV branch uses this work folder.
        final String tmpFolderName = ConfigProperties.getWorkFolderForProvider(provider);
        if (isETV) {
            // ETV exchanges go straight on, one by one, without a local copy.
            this.from(createEndpoint()).routePolicy(new ProviderRoutePolicy()).process(new Processor() {
                @Override
                public void process(Exchange exchange) throws Exception {
                    setHeaders(exchange);
                }
            }).to("direct:ftpToDatabase").routeId(getRouteName(provider));
        } else {
            // Non-ETV files are first written to the work folder. All exchanges of one poll batch
            // are then grouped into a single exchange by the constant correlation key. Delete then
            // registers removal of the work folder for when that exchange completes or fails.
            this.from(createEndpoint()).routePolicy(new ProviderRoutePolicy())
            .to("file://" + tmpFolderName).aggregate(constant(true)).completionFromBatchConsumer().groupExchanges()
            .process(new Delete(tmpFolderName)).process(new Processor() {
                @Override
                public void process(Exchange exchange) throws Exception {
                    setHeaders(exchange);
                }
            }).to("direct:ftpToDatabase").routeId(getRouteName(provider));
        }
    }

    private void setHeaders(Exchange exchange) throws IOException {
        Message message = exchange.getIn();
        message.setHeader("ROUTE_TYPE", RouteTypeEnum.PROVIDER);
        message.setHeader("PROVIDER_ID", provider.getId());
        // isETV is read again for each exchange rather than captured once in configure.
        boolean isETV = provider.getEpgFormat().isETV();
        message.setHeader(IS_ETV, isETV);
        if (isETV) {
            message.setHeader(PluginAttribute.VALIDATE.toString(), true);
            message.setHeader(PluginAttribute.FTP_TO_DATABASE.toString(), true);
            message.setHeader(PluginAttribute.INGEST.toString(), true);
            message.setHeader(PluginAttribute.VALIDATIONRULE.toString(), true);
            message.setHeader(PluginAttribute.NORMALIZATIONRULE.toString(), true);
            message.setHeader(PluginAttribute.MERGE.toString(), true);
        } else {
            // Non-ETV providers take each step flag from the plugin chosen for this provider.
            IEPGManagerProvider plugin = PluginFactory.getProviderPlugin(provider);
            message.setHeader(PluginAttribute.VALIDATE.toString(), EPGPluginManager.validateForPlugin(plugin));
            message.setHeader(PluginAttribute.FTP_TO_DATABASE.toString(), EPGPluginManager.ftpToDatabasetForPlugin(plugin));
            message.setHeader(PluginAttribute.INGEST.toString(), EPGPluginManager.ingestForPlugin(plugin));
            message.setHeader(PluginAttribute.VALIDATIONRULE.toString(), EPGPluginManager.validationRuleForPlugin(plugin));
            message.setHeader(PluginAttribute.NORMALIZATIONRULE.toString(), EPGPluginManager.nomalizationRuleForPlugin(plugin));
            message.setHeader(PluginAttribute.MERGE.toString(), EPGPluginManager.mergeForPlugin(plugin));
        }
    }

    private Endpoint createEndpoint() throws Exception {

        String providerEndpointUri = providerToEndPointUri();

        // The endpoint is resolved by URI before the route's consumer exists, so it can still take
        // consumer properties.
        Endpoint endpoint = super.getContext().getEndpoint(providerEndpointUri);

        // Need to set consumer properties
        if (endpoint instanceof ScheduledPollEndpoint) {
            Map<String, Object> consumerProperties = ((ScheduledPollEndpoint) endpoint).getConsumerProperties();

            if (consumerProperties == null) {
                consumerProperties = new HashMap<String, Object>();
                ((ScheduledPollEndpoint) endpoint).setConsumerProperties(consumerProperties);
            }

            // The pollStrategy property goes to the consumer Camel later creates for this
            // endpoint. That is how ProviderPollStrategy's begin, commit and rollback get called.
            // Only scheduled polling endpoints get it.
            consumerProperties.put("pollStrategy", new ProviderPollStrategy(provider));
        }

        return endpoint;

    }

    /**
     * Method to return Camel URI based on a Provider object
     */
    public String providerToEndPointUri() throws Exception {
        String providerEndpointUri = null;

        com.ericsson.cms.epgmgmt.entity.Endpoint endPoint = provider.getRetrievalDetails();
        EndpointSchemeEnum endPointScheme = endPoint.getEndpointTypeDetails().getName();

        switch (endPointScheme) {
        case ftp:

            // The path always starts with a slash; a null folder leaves just "/".
            StringBuilder filePath = new StringBuilder("/");

            if (endPoint.getFolder() != null) {
                filePath.append(endPoint.getFolder());
            }

            providerEndpointUri = new URI(endPointScheme.name(), endPoint.getUserName(), endPoint.getServerIp(), (int) endPoint.getPort(),
                    filePath.toString(), getOptionsForEndpoint(endPoint).toString(), null).toString();

            break;
        case file:
            // For the file scheme the folder is passed in the host position with no path, so it
            // follows the "//" directly, then the options.
            providerEndpointUri = new URI(endPointScheme.name(), null, endPoint.getFolder(), -1, null, getOptionsForEndpoint(endPoint), null)
            .toString();

            break;
        default:
            // Any other scheme aborts route configuration.
            throw new Exception("Endpoint of type - " + endPointScheme + " not supported");
        }

        return providerEndpointUri;
    }

    public static String getRouteName(Provider provider) {
        return "Provider_" + String.valueOf(provider.getId());
    }

    private String getOptionsForEndpoint(com.ericsson.cms.epgmgmt.entity.Endpoint endPoint) {
        StringBuilder uriOptions = new StringBuilder();
        // Default polling frequency of one minute when none is set.
        long providerFrequency = provider.getFrequency() > 0 ? provider.getFrequency() * 1000L : 60 * 1000;

        // This is 0 when the status lookup fails, which makes the initial delay the ten-second
        // minimum.
        long providerLastRuntime = getLastRuntime(getRouteName(provider));
        //Set Consumer delay so route does not poll again if exception happens.
        uriOptions.append("consumer.delay=");
        // The same frequency, in milliseconds, feeds the initial-delay calculation below.
        uriOptions.append(providerFrequency);

        //Initial delay so first schedule run is accurate.
        long initialDelay = calculateInitialDelay(providerLastRuntime, providerFrequency, getRouteName(provider));
        uriOptions.append("&initialDelay="+ initialDelay);

        // The options in this block apply only to FTP. The file scheme gets just the delays and
        // the file name options.
        if (endPoint.getEndpointTypeDetails().getName().equals(EndpointSchemeEnum.ftp)) {
            // Setting this to true to get Fault handler to be called when
            // connection is incorrect.
            uriOptions.append("&throwExceptionOnConnectFailed=true");

            // Dont want ftp client to retry connecting to FTP on.
            uriOptions.append("&maximumReconnectAttempts=0");
            // disconnect=true closes the FTP connection after each poll.
            uriOptions.append("&disconnect=true&noop=false");
            uriOptions.append("&binary=true");
            uriOptions.append("&delete=false"); // Make sure we don't delete
                                                // files from FTP server.
            if (endPoint.getPassword() != null) {
                uriOptions.append("&password=");
                // Camel decodes the query before it splits it at '&', so such values go in RAW(...)
                uriOptions.append(StringUtils.containsAny(endPoint.getPassword(), "&+")
                        ? "RAW(" + endPoint.getPassword() + ")" : endPoint.getPassword());
            }

            // A blank temp folder setting leaves localWorkDirectory out entirely.
            String tempFolder = ConfigProperties.getFtpTempFolderForProvider();
            if (StringUtils.isNotBlank(tempFolder)) {
                logger.trace(" Setting temp folder for FTP Consumer to " + tempFolder);
                uriOptions.append("&localWorkDirectory=" + tempFolder);
            }
        }

        if (endPoint.getFileName() != null) {

            // Set only when a file name is given, so files are also matched in subfolders.
            uriOptions.append("&recursive=true");

            // Need to replace asterisk in file name. as Java regex use ".*" to
            // represent any number of characters.
            if (endPoint.getFileName().contains("*")) {
                // A name with an asterisk becomes an include regex, which ProviderPollStrategy
                // also evaluates as a simple expression before each poll. A plain name becomes an
                // exact fileName match.
                String includeRegex = RegexUtil.toJavaStyleRegex(endPoint.getFileName());
                uriOptions.append("&include=" + includeRegex);
            } else {
                uriOptions.append("&fileName=" + endPoint.getFileName());
            }

            // A blank done file leaves doneFileName out.
            if (!StringUtils.isBlank(endPoint.getDoneFile())) {
                uriOptions.append("&doneFileName=" + endPoint.getDoneFile());
            }

            if (endPoint.getEndpointTypeDetails().getName().equals(EndpointSchemeEnum.ftp)) {
                uriOptions.append("&separator=UNIX"); // This will force
                // path
                // separator to be a
                // forward slash. If
                // not then on a
                // windows host ,
                // Camel FTP
                // producer would
                // change '/' to '\\'
            }
        }

        return uriOptions.toString();
    }
    
    public static long getProviderId(Exchange exchange) {
        // Returns -1 when the header is absent. A present header must hold a Long, since the value
        // is cast.
        return ((Long)exchange.getIn().getHeader(PROVIDER_ID, -1L)).longValue();
    }
}
