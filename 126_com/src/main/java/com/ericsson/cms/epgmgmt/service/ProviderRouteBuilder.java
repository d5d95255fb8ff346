/*
 * Turns one provider's retrieval endpoint into a Camel route that polls an FTP server or a local
 * folder and passes each file it picks up to the shared direct:ftpToDatabase route. configure
 * builds the source URI through providerToEndPointUri, which takes its query options from
 * getOptionsForEndpoint. It then stamps every exchange with the route type, the provider id and
 * whether the provider's EPG format is ETV, so the downstream route can tell where the file came
 * from.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.util.ConfigProperties;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.camel.builder.RouteBuilder;
import org.apache.log4j.Logger;

/**
 * Builds the camel route for a provider.
 * 
 */
public class ProviderRouteBuilder extends RouteBuilder {

    final Provider provider;

    /**
     * Header names that the downstream route reads back; IS_ETV holds the same text as the
     * constant in the publisher builder.
     */
    public static final String PROVIDER_ID = "PROVIDER_ID";
    public static final String IS_ETV = "IS_ETV";
    private static final Logger logger = Logger.getLogger(ProviderRouteBuilder.class);

    /**
     * Subfolder of the configured work folder where the FTP consumer spools its downloads, so a
     * workfolder of /var/epg gives /var/epg/ftptmpforprovider on Unix.
     */
    public static final String FTP_TMP_FOLDER = "ftptmpforprovider";

    public ProviderRouteBuilder(Provider provider) throws URISyntaxException {
        super();
        this.provider = provider;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.camel.builder.RouteBuilder#configure()
     */
    @Override
    public void configure() throws Exception {
        // create endpoint
        String providerEndpointUri = providerToEndPointUri();
        boolean isETV = provider.getEpgFormat().isETV();
        // The route id comes from getRouteName and is just the provider id, so the route can later
        // be looked up or removed by that id alone.
        from(providerEndpointUri).setHeader("ROUTE_TYPE", simple(RouteTypeEnum.PROVIDER.toString(), RouteTypeEnum.class))
                .setHeader(PROVIDER_ID, simple(Long.toString(provider.getId()), Long.class))
                .setHeader(IS_ETV, simple(Boolean.toString(isETV), Boolean.class))
                .to("direct:ftpToDatabase").routeId(getRouteName(provider));
    }

    /**
     * Only the ftp and file schemes are handled, and any other scheme throws. The seven-argument
     * URI constructor quotes characters that are illegal in each component before building the
     * text.
     */
    public String providerToEndPointUri() throws Exception {
        String providerEndpointUri = null;
        Endpoint endPoint = provider.getRetrievalDetails();
        EndpointSchemeEnum endPointScheme = endPoint.getEndpointTypeDetails().getName();
        switch (endPointScheme) {
        case ftp:
            // The path must start with '/', so a folder of epg/in becomes /epg/in, and no folder
            // gives just /.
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

    /**
     * The route id is the provider id in decimal, so provider 42 gives route "42".
     */
    public static String getRouteName(Provider provider) {
        return String.valueOf(provider.getId());
    }

    private String getOptionsForEndpoint(Endpoint endPoint) {

        StringBuilder uriOptions = new StringBuilder();

        uriOptions.append("consumer.delay=");
        // Frequency counts seconds and Camel wants milliseconds, so 60 becomes
        // consumer.delay=60000, while zero or a negative value falls back to 30000.
        uriOptions.append(provider.getFrequency() > 0 ? provider.getFrequency() * 1000 : 30000);
        if (endPoint.getEndpointTypeDetails().getName().equals(EndpointSchemeEnum.ftp)) {
            if (endPoint.getPassword() != null) {
                uriOptions.append("&password=");
                // Camel decodes the query before it splits it at '&', so such values go in RAW(...)
                String password = endPoint.getPassword();
                uriOptions.append(password.contains("&") || password.contains("+") ? "RAW(" + password + ")" : password);
            }
            // This is read only for ftp endpoints, and ConfigProperties must already be
            // initialised or the call throws.
            String tempFolder = ConfigProperties.getPropertyValue("workfolder");
            if (tempFolder == null) {
                logger.error(" Tempfolder not specified for FTP consumer. This will cause "
                        + "reading the whole input file in memory!");
            } else {
                logger.trace(" Setting temp folder for FTP Consumer to " + tempFolder);
                // Without a local work directory the FTP consumer keeps the whole download in
                // memory, which is what the error above warns about.
                uriOptions.append("&localWorkDirectory=" + tempFolder + File.separator + FTP_TMP_FOLDER);
            }
        }
        // A fixed file name limits the poll to that one file; separator=UNIX is added only for
        // ftp.
        if (endPoint.getFileName() != null) {
            uriOptions.append("&fileName=");
            uriOptions.append(endPoint.getFileName());
            if (endPoint.getEndpointTypeDetails().getName().equals(EndpointSchemeEnum.ftp)) {
                // ftp servers are addressed with UNIX path separators
                uriOptions.append("&separator=UNIX");
            }
        }
        return uriOptions.toString();
    }
}
