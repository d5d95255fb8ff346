/*
 * Field names shared by the dispatchers and the workflow server: request keys read from incoming
 * workflow messages, keys written into replies, and the two image type values.
 */
package com.ericsson.cms.mediafirst.adaptor;

/**
 * Workflow message constants between MediaFirstAdaptor and WFS
 */
public class MediaFirstWfsMessageConstant
{
    public static final String TEMPLATE_ID = "templateId";
    public static final String METADATA_PATH = "metadataPath";
    public static final String TITLE_ID = "titleId";
    public static final String QUERY_URI = "queryUri";
    public static final String START_TIME = "startTime";
    public static final String STATUS = "status";
    public static final String IMAGE_PATH = "imagePath";
    public static final String IMAGE_TYPE = "imageType";
    public static final String IMAGE_PNG_TYPE = "png";
    public static final String IMAGE_JPEG_TYPE = "jpeg";
    public static final String SUCCESS_LOG_PATH_PREFIX = "successLogPathPrefix";
    public static final String FAILURE_LOG_PATH_PREFIX = "failureLogPathPrefix";
    public static final String TITLE_NAME_PATTERN = "titleNamePattern";
    public static final String ERROR_MESSAGE = "errorMessage";
    /**
     * Reply keys: the create-title dispatcher sets CREATE_TIME, and the error-log parser sets
     * ERROR_MESSAGE.
     */
    public static final String CREATE_TIME = "createTime";
    public static final String TITLE_STATUS = "titleStatus";
}
