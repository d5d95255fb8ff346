/*
 * Turns an endpoint's settings into a Camel endpoint URI string for FTP-type, FTPS and file
 * delivery. getEndpointURI chooses the URI layout by endpoint type and hands the query string to
 * getOptionsForEndpoint. That method adds file name and done-file options and, for FTP-type and
 * FTPS endpoints, transfer mode, the configured or default Camel options and the password. For
 * SFTP it also adds a private key file written to a temporary file. The two configured option
 * strings are set through setters and read again on every call.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import com.ericsson.cms.epgmgmt.camel.routebuilder.CamelFtpOptionsVerifier;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class EndPointURIBuilder {
    private static Logger logger = LoggerFactory.getLogger(EndPointURIBuilder.class);
    private String camelFtpOptions;
    private String camelSftpOptions;

    /**
     * Create uri for FTP,SFTP,FILE endpoint
     */
    public String getEndpointURI(Endpoint endpoint) {
        // The file name is read from the endpoint on each call; FTPDeliverer sets it per part
        // before calling, so the same endpoint yields a different URI for each part.
        String folder = endpoint.getFolder();
        String fileName = endpoint.getFileName();
        EndpointSchemaEnum endPointScheme = endpoint.getEndpointType();

        URI exportEndpointUri = null;

        // ftps goes the ftp way too (FTPDeliverer sends it through its ftps component)
        if (endPointScheme.isFtpType() || endPointScheme == EndpointSchemaEnum.ftps) {
            StringBuilder filePath = new StringBuilder("/");
            if (folder != null) {
                filePath.append(folder);
            }
            String username = StringUtils.isBlank(endpoint.getUserName()) ? null : endpoint.getUserName();

            try {
                exportEndpointUri = new URI(endPointScheme.name(), username, endpoint.getServerIp(),
                        endpoint.getPort(), filePath.toString(), getOptionsForEndpoint(endpoint, fileName), null);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (endPointScheme.isFile()) {
            try {
                exportEndpointUri = new URI(endPointScheme.name(), null, folder, -1, null, getOptionsForEndpoint(
                        endpoint, fileName), null);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
        }

        // A type that matched neither branch leaves the URI null, and Assert.notNull then throws
        // IllegalArgumentException naming the type.
        Assert.notNull(exportEndpointUri, "Endpoint of type - " + endPointScheme + " not supported");
        return exportEndpointUri.toString();
    }

    /**
     * compose end point options
     * 
     * @param endPoint
     * @param fileName
     * @return
     */
    private String getOptionsForEndpoint(Endpoint endPoint, String fileName) {
        StringBuilder uriOptions = new StringBuilder(200);

        // Every option is appended with a leading "&" so they can be added in any order; the first
        // "&" is removed further down.
        if (StringUtils.isNotBlank(fileName)) {
            uriOptions.append("&fileName=" + fileName);
        }

        if (StringUtils.isNotBlank(endPoint.getDoneFile())) {
            uriOptions.append("&doneFileName=" + endPoint.getDoneFile());
        }

        if (EndpointSchemaEnum.isFtpType(endPoint.getEndpointType()) || endPoint.getEndpointType() == EndpointSchemaEnum.ftps) {
            addFtpOptions(endPoint, uriOptions);
        }

        // Only the leading "&" is removed, e.g. "&fileName=a.xml&doneFileName=a.done" becomes
        // "fileName=a.xml&doneFileName=a.done"; with no options the query is empty.
        if (uriOptions.length() > 0) {
            uriOptions.deleteCharAt(0);
        }

        // the password option is masked in the log
        logger.info("Calling {} with option: {} ", endPoint.getEndpointType(),
                uriOptions.toString().replaceAll("password=(RAW\\(.*?\\)|[^&]*)", "password=******"));
        return uriOptions.toString();
    }

    private void addFtpOptions(Endpoint endPoint, StringBuilder uriOptions) {
        final EndpointSchemaEnum endpointType = endPoint.getEndpointType();
        boolean isFtp = (endpointType == EndpointSchemaEnum.ftp);
        // Only the ftp type uses camelFtpOptions; sftp and ftps both take camelSftpOptions.
        String ftpOptions = isFtp ? getCamelFtpOptions() : getCamelSftpOptions();

        if (StringUtils.isNotBlank(ftpOptions)) {
            // A non-null message from the verifier means the configured string was rejected, and a
            // fixed default replaces it. The default starts with "&" because it is appended
            // directly after the binary option, and a configured string is appended the same way,
            // so it needs its own leading "&".
            String errMsg = CamelFtpOptionsVerifier.verify(endpointType, ftpOptions);
            if (errMsg != null) {
                ftpOptions = isFtp ? "&maximumReconnectAttempts=0&disconnect=true&separator=UNIX"
                        : "&maximumReconnectAttempts=0&disconnect=true&separator=UNIX";
                logger.warn("{}. Use default option: {} ", errMsg, ftpOptions);
            }
        }
        if (isFtp) {
            // Passive mode is added only for plain ftp; binary is added for every FTP-type and
            // FTPS endpoint.
            uriOptions.append("&passiveMode=").append(endPoint.isPassiveMode());
        }
        uriOptions.append("&binary=").append(endPoint.isBinary());
        uriOptions.append(ftpOptions);

        if (StringUtils.isNotBlank(endPoint.getPassword())) {
            String password = endPoint.getPassword();
            // Camel's RAW(...) wrapper keeps the value from being URL-decoded, so a "+" or "&" in
            // the password is not read as a space or an option separator.
            uriOptions.append("&password=").append(
                    StringUtils.containsAny(password, "&+") ? "RAW(" + password + ")" : password);
        }
        if (endpointType == EndpointSchemaEnum.sftp) {
            uriOptions.append(getSftpAuthKeyOption(endPoint));
        }
    }

    /**
     * Retrieve the authentication key from the endpoint, save it to a temporary file and return the key file absolute
     * path as the option (privateKeyFile=). If no authentication key is required, just return an empty string.
     * 
     * @param endpoint
     * @return
     */
    protected String getSftpAuthKeyOption(Endpoint endpoint) {
        if (!endpoint.isSftpAuthKeyRequired()) {
            return "";
        }
        // The endpoint id names the key file when present; an endpoint without an id falls back to
        // the current time in milliseconds.
        String keyId = (endpoint.getId() != null) ? Long.toString(endpoint.getId()) : Long.toString(System
                .currentTimeMillis());
        try {
            return "&privateKeyFile=" + createPrivateKeyFile(keyId, endpoint.getAuthKey());
        } catch (IOException e) {
            String msg = "Fail to generate tempoarar key file for " + endpoint.getQuickURI();
            logger.error(msg, e);
            // The IOException is logged with its stack trace here; the thrown exception carries
            // only the message.
            throw new IllegalStateException(msg);
        }
    }

    private String createPrivateKeyFile(String keyId, String authKey) throws IOException {
        // createTempFile inserts a unique part between prefix and suffix, so repeated deliveries
        // for the same id get separate files, e.g. prefix "auth_42" with suffix ".pvk".
        File f = File.createTempFile("auth_" + keyId, ".pvk");
        f.deleteOnExit();
        // Each permission is first removed for everyone and then granted to the owner only,
        // leaving the key readable and writable just by the process's user; the file is deleted at
        // JVM exit, not after delivery.
        f.setReadable(false, false);
        f.setReadable(true, true);
        f.setWritable(false, false);
        f.setWritable(true, true);
        // writeStringToFile without a charset writes in the platform default encoding.
        FileUtils.writeStringToFile(f, authKey);
        return f.getAbsolutePath();
    }

    /**
     * @return the camelFtpOptions
     */
    public String getCamelFtpOptions() {
        return camelFtpOptions;
    }

    /**
     * @param camelFtpOptions
     *            the camelFtpOptions to set
     */
    public void setCamelFtpOptions(String camelFtpOptions) {
        this.camelFtpOptions = camelFtpOptions;
    }

    /**
     * @return the camelSftpOptions
     */
    public String getCamelSftpOptions() {
        return camelSftpOptions;
    }

    /**
     * @param camelSftpOptions
     *            the camelSftpOptions to set
     */
    public void setCamelSftpOptions(String camelSftpOptions) {
        this.camelSftpOptions = camelSftpOptions;
    }
}
