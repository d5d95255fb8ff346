package com.ericsson.cms.epgmgmt.graphic.crawler.exception;

/**
 * Image exception if image lack of entity relations.
 *
 */
public class ImageMissingEntityRelationException extends RuntimeException {

    /**
     * Constructor.
     * 
     * @param msg
     *            String
     */
    public ImageMissingEntityRelationException(final String msg) {
        // Unchecked, so methods that throw it need not declare it.
        super(msg);
    }

}
