/*
 * Posts the concatenated contents of exported files to an endpoint's HTTP URL and returns the
 * response status. send first resets the shared fields. It then builds headers from the endpoint's
 * credentials and optional JSON header map, and picks the body charset from any Content-Type those
 * headers set. Finally it reads the files into one string body and posts it through the injected
 * RestTemplate. All request state lives in instance fields that each send overwrites, so one
 * instance carries one request at a time.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ApiReceiverRestClient {

    private Logger logger = LoggerFactory.getLogger(ApiReceiverRestClient.class);

    private String url;
    private String username;
    private String password;
    private HttpHeaders headers = new HttpHeaders();
    private String requestBody;
    private RestTemplate restTemplate;

    public HttpStatus send(Endpoint endpoint, List<File> exportedFiles) {
        // Clearing first keeps the headers and body of a previous send out of this request;
        // headers.add appends, so without the clear, values would pile up across calls.
        cleanup();
        url = endpoint.getHttpUrl();
        buildHttpHeaders(endpoint);
        // Must run after buildHttpHeaders, because the charset comes from a Content-Type the
        // endpoint headers may set. For example, "text/xml; charset=ISO-8859-1" reads the files as
        // ISO-8859-1, while no Content-Type or no charset gives UTF-8.
        String encodingCharset = getEncodingCharset();
        buildHttpBody(exportedFiles, encodingCharset);
        // send body and headers to your receiver's api endpoint
        ResponseEntity<String> response = restTemplate.postForEntity(url, new HttpEntity<>(requestBody, headers),
                String.class);
        logger.debug("reponse status code received: " + response.getStatusCode());
        logger.debug("response body: " + response.getBody());
        return response.getStatusCode();
    }

    private void cleanup() {
        url = "";
        username = "";
        password = null;
        requestBody = "";
        headers.clear();
    }

    private String getEncodingCharset() {
        String defaultCharset = "UTF-8";
        Charset charset = null;
        if (null != headers.getContentType()) {
            charset = headers.getContentType().getCharset();
        }
        return (charset == null) ? defaultCharset : charset.toString();
    }

    /**
     * Files are appended in list order with no separator. A file that fails to read is logged and
     * the request is not sent.
     */
    private void buildHttpBody(List<File> exportedFiles, String encoding) {
        for (File file : exportedFiles)
            try {
                requestBody += FileUtils.readFileToString(file, encoding);
            } catch (Exception e) {
                logger.error("Errors happened when building the exportation result to HTTP Body: " + e);
                throw new IllegalStateException("Failed to read exported file " + file, e);
            }

    }

    private void buildHttpHeaders(Endpoint endpoint) {
        // The Authorization header is always added as Basic with the base64 of "user:password".
        // Endpoint headers are added after it, so an Authorization entry there becomes a second
        // value rather than replacing this one.
        username = endpoint.getUserName();
        password = endpoint.getPassword();
        // add the base access authentication if needed
        headers.add("Authorization", "Basic " + new String(Base64.encodeBase64(String.format("%s:%s", username, password)
                .getBytes())));
        if (endpoint.getHttpHeader() == null) {
            return;
        }

        // The endpoint header field holds a JSON object whose entries become one request header
        // each, e.g. {"Content-Type":"application/xml"}.
        Map<String, String> endpointHeaders = JsonUtil.parseJsonToStringMap(endpoint.getHttpHeader());
        // add the http headers you defined regardless for authentication
        for (Map.Entry<String, String> header : endpointHeaders.entrySet()) {
            headers.add(header.getKey(), header.getValue());
        }
    }

    @Autowired
    @Required
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

}
