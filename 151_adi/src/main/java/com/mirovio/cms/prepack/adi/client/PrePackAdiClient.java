/*
 * Ingests a title through the CMS API for one destination. It resolves the server address to an IP
 * and loads the username and password stored under the destination's resource name. It then reads
 * the metadata file and hands all of these to TitleIngestHelper, returning the string that helper
 * produces. Bad addresses, unknown hosts and interruption come back as unchecked
 * PrePackAdiException.
 */
package com.mirovio.cms.prepack.adi.client;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.ericsson.cms.prepack.common.util.TitleIngestHelper;
import com.mirovio.cms.device.cache.credential.CredentialsManager;
import com.mirovio.cms.prepack.adi.exception.PrePackAdiException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * PrePackAdiClient
 */
public class PrePackAdiClient {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PrePackAdiClient.class));
    /**
     * Credential resource used when the given name is empty after spaces are removed.
     */
    private static final String DEFAULT_RESOURCE_NAME = "prepack-adi";
    private static final String USERNAME_SUFFIX = ".username";
    private static final String PASSWORD_SUFFIX = ".password";
    private String serverAddress;
    private String resourceName;

    public PrePackAdiClient(String serverAddress, String resourceName) {
        this.serverAddress = serverAddress;
        // Spaces are stripped before the name keys credential lookups, so a destination named
        // "PrePack ADI" is looked up as "PrePackADI".
        this.resourceName = resourceName.replace(" ", StringUtils.EMPTY);
    }

    public String ingestTitleByCMSAPI(String metadataPath, String providerId, String contentClass) {
        try {
            URL url = new URL(serverAddress);
            // The host name is resolved once per call, and the helper receives the resulting IP
            // rather than the name.
            String host = InetAddress.getByName(url.getHost()).getHostAddress();
            logger.debug(String.format("Host: %s", host));
            String userName = CredentialsManager
                    .getCredentialValue(StringUtils.isEmpty(resourceName) ? DEFAULT_RESOURCE_NAME : resourceName,
                            USERNAME_SUFFIX);
            String password = CredentialsManager
                    .getCredentialValue(StringUtils.isEmpty(resourceName) ? DEFAULT_RESOURCE_NAME : resourceName,
                            PASSWORD_SUFFIX);
            logger.debug(String.format("PrePackAdiClient gets the certificate username: %s", userName));

            return new TitleIngestHelper(RemoteContentNASFileUtil.getFileContent(metadataPath)).setHost(url.getProtocol() + "://" + host + (url.getPort() < 0 ? "" : ":" + url.getPort()))
                    .setUsername(userName).setPassword(password)
                    .setupIngestApiWithSendMsgEnabled(providerId, contentClass).ingestTitleByCMSAPI();
        } catch (MalformedURLException | UnknownHostException e) {
            throw new PrePackAdiException(e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so code up the stack can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new PrePackAdiException(e.getMessage(), e);
        }
    }
}
