/*
 * Builds FTPS endpoints of the FtpsEndpointExt type from a URI. It reads key store, trust store,
 * client config and client options from the parameters, and falls back to the component's global
 * SSL context parameters. Unlike FtpComponentExt, it sets no default connection timeout.
 */
package com.ericsson.cms.epgmgmt.camel;

import java.net.URI;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.component.file.GenericFileEndpoint;
import org.apache.camel.component.file.remote.FtpUtils;
import org.apache.camel.component.file.remote.FtpsComponent;
import org.apache.camel.component.file.remote.FtpsConfiguration;
import org.apache.commons.net.ftp.FTPFile;

/**
 * The "ftps" component of the EPG manager: builds {@link FtpsEndpointExt} endpoints, whose
 * consumers and transfers can be cut off when a task's route is removed.
 */
public class FtpsComponentExt extends FtpsComponent {

    public FtpsComponentExt() {
    }

    public FtpsComponentExt(CamelContext context) {
        super(context);
    }

    @Override
    protected GenericFileEndpoint<FTPFile> buildFileEndpoint(String uri, String remaining, Map<String, Object> parameters)
            throws Exception {
        FtpsConfiguration config = new FtpsConfiguration(new URI(getBaseUri(uri)));
        FtpUtils.ensureRelativeFtpDirectory(this, config);
        FtpsEndpointExt endpoint = new FtpsEndpointExt(uri, this, config);
        // Key store and trust store options are read here, in addition to the client config and
        // client options that the plain FTP component also reads.
        extractAndSetFtpClientKeyStoreParameters(parameters, endpoint);
        extractAndSetFtpClientTrustStoreParameters(parameters, endpoint);
        extractAndSetFtpClientConfigParameters(parameters, endpoint);
        extractAndSetFtpClientParameters(parameters, endpoint);
        // The global SSL parameters apply only when the component is set to use them and the URI
        // gave the endpoint no SSL context parameters of its own.
        if (isUseGlobalSslContextParameters() && endpoint.getSslContextParameters() == null) {
            endpoint.setSslContextParameters(retrieveGlobalSslContextParameters());
        }
        return endpoint;
    }
}
