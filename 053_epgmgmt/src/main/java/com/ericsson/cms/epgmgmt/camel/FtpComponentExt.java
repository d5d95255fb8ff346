package com.ericsson.cms.epgmgmt.camel;

import java.net.URI;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.component.file.GenericFileEndpoint;
import org.apache.camel.component.file.remote.FtpComponent;
import org.apache.camel.component.file.remote.FtpConfiguration;
import org.apache.camel.component.file.remote.FtpUtils;
import org.apache.commons.net.ftp.FTPFile;

/**
 * The "ftp" component of the EPG manager: builds {@link FtpEndpointExt} endpoints, whose consumers
 * and transfers can be cut off when a task's route is removed, and applies a default connection
 * timeout (a timeout given in the URI wins).
 */
public class FtpComponentExt extends FtpComponent {

    private int connectionTimeout;

    public FtpComponentExt() {
    }

    public FtpComponentExt(CamelContext context) {
        super(context);
    }

    @Override
    protected GenericFileEndpoint<FTPFile> buildFileEndpoint(String uri, String remaining, Map<String, Object> parameters)
            throws Exception {
        FtpConfiguration config = new FtpConfiguration(new URI(getBaseUri(uri)));
        FtpUtils.ensureRelativeFtpDirectory(this, config);
        if (connectionTimeout > 0) {
            config.setConnectTimeout(connectionTimeout);
        }
        FtpEndpointExt answer = new FtpEndpointExt(uri, this, config);
        extractAndSetFtpClientConfigParameters(parameters, answer);
        extractAndSetFtpClientParameters(parameters, answer);
        return answer;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
