/*
 * Posts one exported file as a multipart part named glfData, with an Authorization header carrying
 * a token from MediaFirstAccessTokenService. The base class send builds the headers through
 * customizeHttpHeader, then calls buildHttpBody, then posts. The file is gzip-compressed or sent
 * as XML according to the endpoint's compress flag. A 401 response or a ResourceAccessException is
 * reported as retryable, and prepareRetry on a 401 evicts the cached token so the next send
 * fetches a fresh one.
 */
package com.ericsson.cms.epgmgmt.export.distribution.restclient;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.export.distribution.mediafirst.MediaFirstAccessTokenService;
import com.ericsson.cms.epgmgmt.util.CompressorUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

public class BearerApiReceiverRestClient extends AbstractApiReceiverRestClient {
    public static final MediaType MEDIA_TYPE_GZIP = MediaType.parseMediaType("application/gzip");
    /**
     * With token abc the header value becomes OAUTH2 access_token="abc".
     */
    private static final String TOKEN_PATTERN = "OAUTH2 access_token=\"{token}\"";
    /**
     * A regular expression, since it is passed to replaceAll; the opening brace is escaped.
     */
    private static final String TOKEN_PLACEHOLDER = "\\{token}";

    /**
     * Each client instance owns its own service, so the token cache is not shared between
     * instances.
     */
    private MediaFirstAccessTokenService mediaFirstAccessTokenService = new MediaFirstAccessTokenService();

    @Override
    protected void customizeHttpHeader(Endpoint endpoint, HttpHeaders httpHeaders) {
        // File has been compressed with Gzip if @boolean compress is true;
        // Otherwise, it's just plain .xml file
        boolean compress = endpoint.isCompress();
        // Runs on every send; the token service returns the cached token until its adjusted
        // refresh time.
        setAccessToken(endpoint, httpHeaders);
        if (compress) {
            // Only the compressed case sets a request content type here.
            httpHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
        }
    }

    private void setAccessToken(Endpoint endpoint, HttpHeaders httpHeaders) {

        // Get the token and populate it to HTTP header
        // Note: the getToken method handles the caching internally
        String tokenServerURL = endpoint.getTokenServerURL();
        String certificationFilePath = endpoint.getCertificationFilePath();
        String certificationPassword = endpoint.getCertificationPassword();
        // Fails with IllegalStateException if the token server cannot be reached or the
        // certificate cannot be loaded.
        String token = mediaFirstAccessTokenService.getToken(tokenServerURL, certificationFilePath, certificationPassword);
        httpHeaders.add("Authorization", TOKEN_PATTERN.replaceAll(TOKEN_PLACEHOLDER, token));
    }


    @Override
    protected Object buildHttpBody(Endpoint endpoint, List<File> exportedFiles, HttpHeaders httpHeaders) {
        // Both an empty list and a list of two or more files are rejected.
        if (exportedFiles.size() != 1) {
            throw new IllegalStateException("only support publishing one file");
        }
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();

        HttpHeaders glfDataPartHeaders = new HttpHeaders();
        byte[] fileContentByte;
        // Read as UTF-8 and re-encoded as UTF-8 or compressed from that string below.
        String fileContent = readFileContent(exportedFiles.get(0));

        if (endpoint.isCompress()) {
            glfDataPartHeaders.setContentType(MEDIA_TYPE_GZIP);
            fileContentByte = CompressorUtil.compressStringToByte(fileContent, StandardCharsets.UTF_8);
        } else {
            glfDataPartHeaders.setContentType(MediaType.APPLICATION_XML);
            fileContentByte = fileContent.getBytes(StandardCharsets.UTF_8);
        }
        HttpEntity<byte[]> glfDataPart = new HttpEntity<>(fileContentByte, glfDataPartHeaders);
        // The part name glfData is what the receiver sees as the form field.
        map.add("glfData", glfDataPart);
        return map;
    }

    @Override
    public boolean isRetryableException(Endpoint endpoint, RuntimeException exception) {
        // A 401 is retryable because prepareRetry can drop the stale token;
        // ResourceAccessException covers I/O failures reaching the endpoint.
        return isUnauthorized(exception)
                || exception instanceof ResourceAccessException;
    }

    @Override
    public void prepareRetry(Endpoint endpoint, RuntimeException exception) {
        if (isUnauthorized(exception)) {

            String tokenServerURL = endpoint.getTokenServerURL();
            // Skipped when the endpoint has no token server URL, since nothing is cached for it.
            if (StringUtils.hasText(tokenServerURL)) {
                mediaFirstAccessTokenService.removeToken(tokenServerURL);
            }
        }
    }

    private boolean isUnauthorized(RuntimeException exception) {
        if (exception instanceof HttpStatusCodeException) {
            HttpStatusCodeException statusCodeException = (HttpStatusCodeException) exception;
            return HttpStatus.UNAUTHORIZED == statusCodeException.getStatusCode();
        } else {
            // Exceptions without an HTTP status, such as ResourceAccessException, never count as
            // unauthorized.
            return false;
        }
    }


    private String readFileContent(File exportedFile) {
        try {
            return FileUtils.readFileToString(exportedFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The IOException is wrapped so send fails before any request is posted.
            throw new IllegalStateException("Errors happened when building the exportation result to HTTP Body: " + e.getMessage(), e);
        }
    }
}
