package com.mirovio.cms.device.utilities;

import com.mirovio.cms.device.cache.token.MkvpTokenManager;
import com.mirovio.neptune.common.http.AuthorizationMethod;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.retry.RetryPolicy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AdapterUtil {

    private AdapterUtil() {}

    /**
     * Build a common HttpClient without token.
     * @return  a common HttpClient
     */
    public static CommonHttpClient getCommonHttpClient() {
        return getCommonHttpClient(null, null, null);
    }

    public static Map<String, String> getRequestHeader(String acceptType, String contentType) {
        Map<String, String> header = new HashMap<>();
        header.put("Accept", acceptType);
        header.put("Content-Type", contentType);
        return header;
    }

    public static CommonHttpClient getCommonHttpClient(String tokenUrl, String resourceName, RetryPolicy retryPolicy) {

        CommonHttpClient.CommonHttpClientBuilder clientBuilder = new CommonHttpClient.CommonHttpClientBuilder()
                .retryPolicy(retryPolicy);

        if (isHttps(tokenUrl)) {
            return clientBuilder
                    .authorizationMethod(AuthorizationMethod.BEARER)
                    .accessToken(MkvpTokenManager.getToken(resourceName, tokenUrl))
                    .sslMode(SSLMode.NONE).build();
        } else {
            return clientBuilder
                    .authorizationMethod(AuthorizationMethod.NO_AUTHORIZATION)
                    .sslMode(SSLMode.NONE)
                    .build();
        }
    }

    public static boolean isSuccessResponse(int code) {
        return 2 == code/100 ? true: false;
    }

    /**
     * Check whether a URL is in the https scheme or not.
     *
     * @param url an URL string
     * @return a boolean value indicates if the url is https scheme.
     */
    public static boolean isHttps(String url) {
        return StringUtils.startsWith(url, "https");
    }

    /**
     * based on a url(e.g: https://host.example:8041/transform),
     * return the endpoint(e.g: https://host.example:8041)
     * @param originUrl  The original url
     * @return  A string - the endpoint of the original url
     * @throws MalformedURLException if the original url cannot be parsed
     */
    public static String getEndpoint(String originUrl) throws MalformedURLException {
        URL conUrl = new URL(originUrl);
        String endpointUrl = conUrl.getProtocol() + "://" + conUrl.getHost();
        if (conUrl.getPort() > 0){
            endpointUrl = endpointUrl + ":" + conUrl.getPort();
        }
        URL httpsURL = new URL(endpointUrl);
        return httpsURL.toString();
    }

    /**
     * Set up the XXClientBuilder with SSL Client Cert
     * @param clientBuilder the xxclientBuilder, e.g: SmartMediaEncoderHttpClientBuilder
     * @param keyStoreFileName key store file name
     * @param trustedStoreFileName trust store file name
     * @param storePasswordFileName store password file name
     */
    public static void setupCertificate(CommonHttpClient.CommonHttpClientBuilder clientBuilder, String keyStoreFileName, String trustedStoreFileName, String storePasswordFileName){
        clientBuilder.sslMode(SSLMode.CERT);

        String keyStoreFilePath = "/opt/external_credentials/" + keyStoreFileName;
        if (StringUtils.isNotBlank(keyStoreFileName) && FileUtils.isFileNotEmpty(keyStoreFilePath)) {
            clientBuilder.keyStoreFilePath(keyStoreFilePath);
        }

        String trustStoreFilePath = "/opt/external_credentials/" + trustedStoreFileName;
        if (StringUtils.isNotBlank(trustedStoreFileName) && FileUtils.isFileNotEmpty(trustStoreFilePath)) {
            clientBuilder.trustStoreFilePath(trustStoreFilePath);
        }

        String certPasswdFilePath = "/opt/external_credentials/" + storePasswordFileName;
        if (StringUtils.isNotBlank(storePasswordFileName) && FileUtils.isFileNotEmpty(certPasswdFilePath)) {
            clientBuilder.certPasswordFilePath(certPasswdFilePath);
        }
    }

    public static boolean isAuthenticationModeEnabled(List<String> authenticationModeList, String authMode) {

        for ( String mode : authenticationModeList ) {
            if (authMode.equalsIgnoreCase(mode)) {
                return true;
            }
        }
        return false;
    }
}
