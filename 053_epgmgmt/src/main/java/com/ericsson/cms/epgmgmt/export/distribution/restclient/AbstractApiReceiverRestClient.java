package com.ericsson.cms.epgmgmt.export.distribution.restclient;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Posts exported files to an endpoint. Subclasses supply the headers and body; this class sends
 * them with the injected RestTemplate.
 */
public abstract class AbstractApiReceiverRestClient implements IApiReceiverRestClient {
    private Logger logger = LoggerFactory.getLogger(AbstractApiReceiverRestClient.class);
    private RestTemplate restTemplate;

    @Override
    public HttpStatus send(Endpoint endpoint, List<File> exportedFiles) {
        String url = endpoint.getHttpUrl();
        HttpHeaders httpHeaders = buildHttpHeaders(endpoint);
        // Headers are built first, so the subclass body builder receives them with endpoint
        // headers already added.
        Object httpBody = buildHttpBody(endpoint, exportedFiles, httpHeaders);
        /*
         * When the service response the HTTP 400-599, the RestTemplate consider this as an exception and throw
         * HTTPClientErrorException,HTTPServerErrorException,UnknownHTTPStatusCodeException
         *
         */
        ResponseEntity<String> response = restTemplate.postForEntity(url, new HttpEntity<>(httpBody, (MultiValueMap<String, String>) httpHeaders), String.class);
        // At debug level the full response body is written to the log.
        if (logger.isDebugEnabled()) {
            logger.debug("response status code received: {}", response.getStatusCode());
            logger.debug("response body: {}", response.getBody());
        }
        return response.getStatusCode();
    }

    /**
     * Implement this method to build the http body.
     *
     * @param endpoint endpoint
     * @param exportedFiles exported file
     * @param httpHeaders http header
     * @return an object to be placed to RequestEntity
     */
    protected abstract Object buildHttpBody(Endpoint endpoint, List<File> exportedFiles, HttpHeaders httpHeaders);

    /**
     * Implement this method to customize the http header.
     *
     * @param endpoint endpoint
     * @param httpHeaders http header
     */
    protected abstract void customizeHttpHeader(Endpoint endpoint, HttpHeaders httpHeaders);


    /**
     * Subclass headers go in first, then the endpoint's JSON headers are appended with add. A name
     * present in both ends up with several values instead of being replaced.
     */
    private HttpHeaders buildHttpHeaders(Endpoint endpoint) {
        HttpHeaders headers = new HttpHeaders();
        customizeHttpHeader(endpoint, headers);
        // add the header configured via {@code endpoint.getHttpHeader()} in JSON string
        String httpHeader = endpoint.getHttpHeader();
        // Without a configured header string, only the subclass headers are sent.
        if (httpHeader != null) {
            Map<String, String> endpointHeaders = JsonUtil.parseJsonToStringMap(httpHeader);
            for (Map.Entry<String, String> header : endpointHeaders.entrySet()) {
                headers.add(header.getKey(), header.getValue());
            }
        }
        return headers;
    }

    /**
     * send dereferences this template, so it must be set before use.
     */
    @Autowired
    @Required
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

}
