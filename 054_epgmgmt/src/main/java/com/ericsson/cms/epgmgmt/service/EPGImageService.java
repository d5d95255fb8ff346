package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.data.Media;
import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.entitymanager.ImageFilesManger;
import com.ericsson.cms.epgmgmt.graphic.ImageFile;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;
import com.ericsson.cms.epgmgmt.graphic.ImageStoreManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.mime.ContentTypeUtil;
import com.ericsson.cms.epgmgmt.validation.GenericValidator;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;

/**
 * <EPG Image Service class, Restful Web Service class>
 */
public class EPGImageService implements IEPGImageService {
    /** Sets the logger */
    private static Logger logger = LoggerFactory.getLogger(EPGImageService.class);

    /**
     * RFC 1123 date format
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
    private ImageStoreManager imageStoreManager;
    private ImageFilesManger imageFilesManager;

    private static final String NO_CACHE = "NO-CACHE";
    private static final String LINE_BREAK = ", ";
    private static final String PROGRAM = "Program";
    private static final String STATION = "Station";

    /**
     * Class Constructor
     */
    public EPGImageService() {
        // GMT is set once here so every date formatted by this instance, both the Last-Modified
        // header and the If-Modified-Since comparison, comes out in the same GMT form.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Set the image store manager. This method is called by DI
     *
     * @param imageStoreManager
     *        instance of {@link ImageStoreManager ImageStoreManager}
     */
    @Required
    @Autowired
    public void setImageStoreManager(ImageStoreManager imageStoreManager) {
        this.imageStoreManager = imageStoreManager;
    }

    /**
     * Set an object for manage image file
     *
     * @param imageFilesManager
     *         instance of {@link ImageFilesManger ImageFilesManger}
     */
    @Required
    @Autowired
    public void setImageFilesManger(ImageFilesManger imageFilesManager) {
        this.imageFilesManager = imageFilesManager;
    }

    @Override
    public Response getImage(String id, HttpServletRequest request) {
        boolean isLatest;

        if (StringUtils.isBlank(id)) {
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(),
                    "No image files found with empty image id",
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
        }
        // The provider id is the part of the image id before the first hyphen. For "12-abc" it is
        // "12". An id with no hyphen is used whole.
        String providerId = id.split("-")[0];
        ImageStore imageStore = imageStoreManager.getImageStore();
        // Both the manager and the store must report ready. If either does not, the caller gets a
        // 404 instead of image data.
        isLatest = imageStoreManager.isServiceReady() && imageStore.isReady();
        if (!isLatest) {
            logger.info("Cannot find the Image Store for provider id : {}", providerId);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(), "Resource not found!",
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
        }
        try {
            SimpleDateFormat requestDateFormat = (SimpleDateFormat) dateFormat.clone();
            ImageFile imageFile = imageStore.getImageFile(providerId, id);
            if (imageFile == null) {
                HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(), "Resource not found!",
                        RestResponseWrapper.getFullRequestUrl(request));
                return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
            }
            String modifiedSince = request.getHeader("If-Modified-Since");
            // This is an exact string match against the formatted update date. A missing header
            // (null) or a date written in another format or zone does not match, so the full image
            // is sent.
            if (StringUtils.equals(modifiedSince, requestDateFormat.format(imageFile.getMetadata().getUpdateDate()))) {
                // A 304 with no body. It keeps the no-cache header so clients revalidate on every
                // request.
                return Response.notModified().header(HttpHeaders.CACHE_CONTROL, NO_CACHE).build();
            } else {
                // The ETag is the update time in epoch milliseconds. It is the same instant as
                // Last-Modified but keeps millisecond precision.
                return Response
                        .ok(imageFile.getData())
                        .header(HttpHeaders.CONTENT_TYPE,
                                ContentTypeUtil.getContentType(imageFile.getMetadata().getFormat()))
                        .header(HttpHeaders.LAST_MODIFIED, requestDateFormat.format(imageFile.getMetadata().getUpdateDate()))
                        .header(HttpHeaders.CACHE_CONTROL, NO_CACHE)
                        .header(HttpHeaders.ETAG, imageFile.getMetadata().getUpdateDate().getTime())
                        .build();
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is reported as 400 with its own message. Any other failure
            // falls through to the 500 branch below.
            logger.error("error while retrieving image", e);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(), e.getMessage(),
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
        } catch (Exception e) {
            logger.error("error while retrieving image", e);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage(),
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
        }
    }

    @Override
    public Response queryImage(String providerId, String entityId, String entityType,
            String accept, HttpServletRequest request) {
        Response.ResponseBuilder builder;

        // All validation errors are collected first and joined with ", " into one 400 message, for
        // example "entity_id couldn't be empty, entity_type couldn't be empty".
        List<String> errMsg = validate(providerId, entityId, entityType);
        if (!errMsg.isEmpty()) {
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(),
                    StringUtils.join(errMsg, LINE_BREAK),
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }
        try {
            String imageMetadata = getImageMetadata(providerId, entityId, entityType, accept);

            builder = null;
            // The Content-Type is chosen here by RestResponseWrapper.isJson, but getImageMetadata
            // picks the body format with its own check. Both must agree for the header to match
            // the body.
            if (RestResponseWrapper.isJson(accept)) {
                builder = Response.ok(imageMetadata,
                        MediaType.APPLICATION_JSON);
            } else {
                builder = Response.ok(imageMetadata, MediaType.APPLICATION_XML);
            }
            // No-cache so clients do not reuse metadata that may change as images are updated.
            CacheControl cc = new CacheControl();
            cc.setNoCache(true);
            builder.cacheControl(cc);

            return builder.build();
        } catch (Exception e) {
            logger.error("Error occurs.", e);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    e.getMessage(),
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }
    }

    /**
     * Get image metadata
     *
     * @param providerId
     *        String fo provider id
     * @param entityId
     *        entity id, could be program id or station id
     * @param entityType
     *        entity type, could be program or station
     * @param contentType
     *        media type, MediaType.APPLICATION_XML or MediaType.APPLICATION_JSON
     * @return image metadata
     * @throws IOException
     *         error occurs when parsing ImageFiles Object
     * @throws JAXBException
     *         error occurs when converting image metadata to xml string
     */
    private String getImageMetadata(String providerId, String entityId, String entityType,
            String contentType) throws IOException, JAXBException {
        List<ImageFiles> imageFiles = null;
        // Entity type matching is case-insensitive. Any other value leaves imageFiles null, but
        // validate already turns such requests into a 400.
        if (StringUtils.equalsIgnoreCase(entityType, PROGRAM)) {
            // A non-numeric provider id throws NumberFormatException here, which queryImage
            // reports as 500.
            imageFiles = imageFilesManager.getAllProgramImageFiles(Long.valueOf(providerId), entityId);
        } else if (StringUtils.equalsIgnoreCase(entityType, STATION)) {
            imageFiles = imageFilesManager.getAllStationImageFiles(Long.valueOf(providerId), entityId);
        }

        // JSON is chosen with the same check queryImage uses for the Content-Type header, so the
        // body format always matches the header.
        if (RestResponseWrapper.isJson(contentType)) {
            return convertImageMetadataToJson(imageFiles);
        } else {
            return convertImageMetadataToXml(imageFiles);
        }
    }

    /**
     * Convert image metadata to JSON format
     *
     * @param imageFiles
     *        instance of List of entity ImageFiles
     * @return image metadata json string
     * @throws IOException
     *         error occurs when parsing ImageFiles Object
     */
    private static String convertImageMetadataToJson(List<ImageFiles> imageFiles) throws IOException {
        // JSON output is wrapped in a root named "epg_image" with no namespace. The XML path
        // relies on Media's own mapping instead.
        QName qName = new QName("", "epg_image");
        JAXBElement<Media> jaxbMedia = new JAXBElement<Media>(qName, Media.class, null, new Media(imageFiles));
        return JsonUtil.convertJAXBElementTOJson(jaxbMedia);
    }

    /**
     * Convert image metadata to XML format
     *
     * @param imageFiles
     *        instance of List of entity ProgramImageFiles, StationImageFiles
     * @return image metadata xml string
     * @throws JAXBException
     *         error occurs when converting image metadata to xml string
     */
    private static String convertImageMetadataToXml(List<ImageFiles> imageFiles) throws JAXBException {
        Media media = new Media(imageFiles);
        StringWriter imageMetadata = new StringWriter();
        JAXBContext jc = JAXBContext.newInstance(Media.class);
        Marshaller mediaMashller = jc.createMarshaller();
        // Output is indented and declared as UTF-8. The StringWriter holds characters, so the
        // encoding only affects the XML declaration.
        mediaMashller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        mediaMashller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        mediaMashller.marshal(media, imageMetadata);
        return imageMetadata.toString();
    }

    /**
     * Validate the query parameters of query image
     *
     * @param providerId
     *        String fo provider id
     * @param entityId
     *        entity id, could be program id or station id
     * @param entityType
     *        entity type, could be program or station
     * @return list of validation error messages, empty if all parameters are valid
     */
    private List<String> validate(String providerId, String entityId, String entityType) {
        List<String> errMsg = Lists.newArrayList();
        GenericValidator validator = new GenericValidator();
        // The number check runs before the empty checks, so any message it adds comes first in the
        // joined error text.
        validator.validateNumberValue(providerId, errMsg);

        String providerIdEmpty = "provider_id couldn't be empty";
        String entityIdEmpty = "entity_id couldn't be empty";
        String entityTypeEmpty = "entity_type couldn't be empty";
        String invalidEntity = "The value of entity_type is not supported. Only support values of Program and Station";

        if (StringUtils.isEmpty(providerId)) {
            errMsg.add(providerIdEmpty);
        }
        if (StringUtils.isEmpty(entityId)) {
            errMsg.add(entityIdEmpty);
        }
        if (StringUtils.isEmpty(entityType)) {
            errMsg.add(entityTypeEmpty);
        }
        // A null or empty type also fails this test, so it gets both the empty message and the
        // unsupported message.
        if (!StringUtils.equalsIgnoreCase(entityType, PROGRAM)
                && !StringUtils.equalsIgnoreCase(entityType, STATION)) {
            errMsg.add(invalidEntity);
        }

        return errMsg;
    }
}
