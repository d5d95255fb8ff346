package com.ericsson.cms.epgmgmt.camel;

import java.net.URI;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.component.file.GenericFileEndpoint;
import org.apache.camel.component.file.remote.FtpUtils;
import org.apache.camel.component.file.remote.SftpComponent;
import org.apache.camel.component.file.remote.SftpConfiguration;
import org.apache.camel.component.file.remote.SftpEndpoint;
import org.apache.camel.component.file.remote.SftpRemoteFile;

/**
 * The "sftp" component of the EPG manager: applies a default connection timeout (a timeout given
 * in the URI wins) and lets the source-file cleaner set URI options on endpoints it builds itself.
 */
public class SFtpComponentExt extends SftpComponent {

    private int connectionTimeout;

    public SFtpComponentExt() {
    }

    public SFtpComponentExt(CamelContext context) {
        super(context);
    }

    @Override
    protected GenericFileEndpoint<SftpRemoteFile> buildFileEndpoint(String uri, String remaining, Map<String, Object> parameters)
            throws Exception {
        SftpConfiguration config = new SftpConfiguration(new URI(uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri));
        FtpUtils.ensureRelativeFtpDirectory(this, config);
        if (connectionTimeout > 0) {
            config.setConnectTimeout(connectionTimeout);
        }
        return new SftpEndpoint(uri, this, config);
    }

    /**
     * Sets the URI options in parameters on the given endpoint or configuration bean.
     */
    public void updateProperties(Object bean, Map<String, Object> parameters) throws Exception {
        setProperties(bean, parameters);
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
