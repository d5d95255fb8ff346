package com.ericsson.cms.service.api.exception;

/**
 * Thrown when the requested URI is not found.
 */
public class ResourceNotFoundRequestException extends RequestException {

    private static final long serialVersionUID = 1L;

    private String uri;

    /**
     * Create ResourceNotFoundRequestException with specified uri.
     * 
     * @param uri the uri of the request
     */
    public ResourceNotFoundRequestException(String uri) {
        // The message embeds the uri text as given, so a null uri reads "URI not found: null".
        super("URI not found: " + uri);
        this.uri = uri;

    }

    public String getUri() {
        return this.uri;
    }

}
