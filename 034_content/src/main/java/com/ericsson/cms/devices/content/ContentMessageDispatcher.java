package com.ericsson.cms.devices.content;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.dispatcher.IDispatcher;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.List;

import javax.ejb.EJBException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Base for content dispatchers that look up titles, assets and files and build ACK or NACK
 * replies; subclasses implement performOperation.
 */
public abstract class ContentMessageDispatcher extends AbstractMessageHandler implements IDispatcher {
    protected static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(ContentMessageDispatcher.class));
    private static final String COMPONENT_NAME = "WatchPoint";
    private static final String ENTITY_NAME = "Workflow";

    protected static final int DEFAULT_MAXIMUM_MESSAGE_LENGTH = 2048;

    /** The workflow adaptor's configuration of the older dispatchers (035), null for the SOAP handlers. */
    private IDispatcherConfiguration configuration;

    /**
     * This constructor ignores the destination and never calls setLogger, so only the no-argument
     * constructor installs this class's logger. The workflow adaptor's DispatcherFactory makes the
     * older dispatchers (035) with it.
     */
    public ContentMessageDispatcher(IDispatcherConfiguration conf,IDestination destination)
    {
        this.configuration = conf;
    }

    public ContentMessageDispatcher()
    {
        setLogger(logger);
    }
    /**
     * Method to generate a NACK message for failed validations.
     * @param request the failed request.
     * @param errorMessage the error message to use.
     * @return NACK message for failed validations.
     */
    protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
        // The NACK is derived from the request, so the reply is tied to the message that failed;
        // the error text goes under the "error-message" key.
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
        response.putValue("error-message", errorMessage);
        return response;
    }

    /*
     * Returns the indexed parameter name
     */
    protected String getIndexedParameterName(String parameterNamePrefix, int index) {
        // The index is appended with no separator, so prefix "file" and index 12 give "file12".
        return parameterNamePrefix + Integer.toString(index);
    }
    /**
     * Method to build the workflow action source for title lock ownership.
     *
     * @param message The incoming message.
     *
     * @return an ITitleActionSource
     */
    protected ITitleActionSource getActionSource(WorkflowMessage message) {

        // The source id is "processId|messageKey". A missing or blank origin fails fast here,
        // because a lock owner needs an id.
        IMessageKey origin = message.getOrigin();
        String processId = origin != null ? origin.toString() : null;

        if (processId == null || processId.trim().length() == 0) {
            throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
        }

        String sourceId = processId + "|" + message.getKey().toString(); // processID + messageKey.
        return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
    }

    /*
     * Writes the XML document to the specified file.
     */
    protected void writeXMLDocument(Document document, String xmlFilePath) {

        // The document is serialised into memory first and written only after the transform
        // succeeds, so a transform error leaves nothing written.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String message = "";

        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Xalan-specific key that sets a four-space indent; other transformers may ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            // The document may specify a particular encoding.  If one is not set, use the
            // default implementation-dependent encoding.
            String xmlEncoding = document.getXmlEncoding();
            if (xmlEncoding != null) {
                transformer.setOutputProperty(OutputKeys.ENCODING, xmlEncoding);
            }

            // Transform the document into the output stream.
            transformer.transform(new DOMSource(document), new StreamResult(outputStream));

            // The bytes are decoded with the encoding declared in the XML, or with UTF-8, the
            // transformer's default output encoding, when the document declares none.
            String content = outputStream.toString(xmlEncoding != null ? xmlEncoding : "UTF-8");
            RemoteContentNASFileUtil.writeFile(xmlFilePath, content);
        }
        catch (Exception e) {
            message = "Failed to write XML document to file: " + xmlFilePath;
            // Every failure, including errors from the remote file write, is rethrown unchecked
            // with the target path for context.
            throw new RuntimeException(message, e);
        }
        finally {
            if (outputStream != null) {
                try {
                    // Closing a ByteArrayOutputStream has no effect, so a failure here is only
                    // logged and never hides the original exception.
                    outputStream.close();
                }
                catch (Exception ex) {
                    message = "Failed to close the output stream for the file: " + xmlFilePath;
                    logger.warn(message, ex);
                }
            }
        }
    }

    /*
     *   Gets the title and checks for existence.
     */
    protected Title getTitleForUpdate(long titleId) {
        Title title = null;
        try {
            // Uses the locking variant, unlike getTitle; a lookup exception is rethrown with the
            // title id added.
            title = EjbServicesProvider.getTitleManager().getForUpdate(titleId);
        }
        catch (RuntimeException e) {
            throw new RuntimeException("Failed to get title[" + titleId + "]: " + e.getMessage(), e);
        }

        if (title == null) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.");
        }

        // A title that is inactive (soft-deleted) is rejected even though it was found.
        if (!title.getIsActive()) {
            throw new RuntimeException("The title[" + title.getId() + "] has been deleted.");
        }

        return title;
    }

    /**
     *  Get a title without a lock.
     *  @param titleId
     *  @return Title entity object.
     */
    protected Title getTitle(long titleId) {
        Title title = null;
        try {
            // Unlike getTitleForUpdate, this does not reject inactive titles; it only requires the
            // title to exist.
            title = EjbServicesProvider.getTitleManager().get(Long.valueOf(titleId));
        }
        catch (RuntimeException e) {
            throw new RuntimeException("Failed to get title[" + titleId + "]: " + e.getMessage(), e);
        }

        if (title == null) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.");
        }
        return title;
    }

    /**
     *  Gets asset, validate for existence.
     *  @param title the title to use.
     *  @param assetId the id of the asset to get
     */
    protected Asset getAsset(Title title, long assetId) {
        return getAsset(title, assetId, true);
    }

    /**
     *  Gets asset, validate for existence.
     *  @param title the title to use.
     *  @param assetId the id of the asset to get
     *  @param failOnNoMatch throw exception if no match found.
     */
    protected Asset getAsset(Title title, long assetId, boolean failOnNoMatch) {
        // With failOnNoMatch false, a missing asset returns null, so callers must handle it.
        Asset asset = title.getAsset(assetId);
        if (asset == null && failOnNoMatch) {
            throw new RuntimeException("The title[" + title.getId() + "] does not contain asset[" + assetId + "]");
        }
        return asset;
    }

    /**
     * Gets file asset, validate for existence
     * @param title the title to use.
     * @param fileAssetId the file asset id
     */
    protected File getFileAsset(Title title, long fileAssetId) {
        return getFileAsset(title, fileAssetId, true);
    }

    /**
     * Gets file asset, validate for existence
     * @param title the title to use.
     * @param fileAssetId the file asset id
     * @param failOnNoMatch throw exception if no match found.
     * @return the file asset, or null if not found and failOnNoMatch is false.
     */
    protected File getFileAsset(Title title, long fileAssetId, boolean failOnNoMatch) {
        // Same contract as getAsset: null only when failOnNoMatch is false.
        File file = title.getFile(fileAssetId);
        if (file == null && failOnNoMatch) {
            throw new RuntimeException("The title[" + title.getId() + "] does not contain file asset[" + fileAssetId + "]");
        }
        return file;
    }

    /*
     * Method to determine the file size of the given file.
     * If possible, it returns the file size in bytes.
     * If it is unable to determine the file size, it
     * returns null.
     */
    protected String getFileSize(String fileURI)
    {
        try
        {
            java.io.File file = new java.io.File(fileURI);
            // File.length returns 0 for a missing path instead of throwing, so "0" can mean the
            // file is absent. Null is returned only on an exception such as a SecurityException.
            long length = file.length();
            return Long.toString(length);
        }
        catch (Exception ignore)
        {
            logger.debug("Failed to get file size for file: " + fileURI + ", ignoring error: "
                    + ignore.getLocalizedMessage(), ignore);
        }

        return null;
    }

    /**
     * Method to build a comma delimited list of all of the objects in a given
     * collection, using their string representation.
     * @param list a list of objects
     * @return comma delimited list of objects.
     */
    protected String getCSVString(Collection<?> list) {
        StringBuilder buf = new StringBuilder();
        for (Object value : list) {
            // No comma before the first value; a null element appears as "null" and an empty
            // collection gives "".
            if (buf.length() != 0) {
                buf.append(",");
            }
            buf.append(value);
        }

        return buf.toString();
    }

    /**
     * Method to trim the original message to a suitable length.
     * @param message the original message from
     * @return the new trimmed message.
     */
    protected String trimMessage(String message) {
        return trimMessage(message, DEFAULT_MAXIMUM_MESSAGE_LENGTH);
    }

    /**
     * Method to trim the original messages to a suitable length.
     * @param message the original message from
     * @param maxLength the maximum message length.
     * @return new trimmed message.
     */
    protected String trimMessage(String message, int maxLength) {
        if (message == null) {
            return "";
        }

        if (message.length() > maxLength) {
            // Three characters are kept for the "...", so the result is exactly maxLength long;
            // 2048 gives 2045 characters plus the ellipsis. A maxLength below 3 makes substring
            // throw.
            message = message.substring(0, maxLength - 3) + "...";
        }

        return message;
    }

    /**
     * Get the size of the collection
     * @param collection the collection to check
     * @return size of the collection
     */
    protected String getCount(Collection<?> collection) {
        // A null collection counts as "0".
        int size = collection != null ? collection.size() : 0;
        return Integer.toString(size);
    }

    /**
     * Converts object to output value
     * @param value to convert
     * @return the string form of the value or empty string if null.
     */
    protected String getOutputValue(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Method to safely get the Field Value from Asset instance by the xpath.
     * CAUTION::If no Field found for the given xpath, empty string will be returned.
     *
     * @param ast Asset instance
     * @param xpath xpath of a field
     * @return  No NULL String returned.
     */
    protected String nullSafeGetFieldValue(Asset ast, String xpath) {
        // A missing asset, xpath, field or value does not cause a NullPointerException; the first
        // two cases give "".
        if (null == ast || null == xpath) {
            return "";
        }
        Field fd = ast.getFirstField(xpath);
        return fd != null ? fd.getValue() : "";
    }

    public IDispatcherConfiguration getConfiguration() {
        return configuration;
    }

    /** The older dispatchers' (035) reply: generateResponse's answer, or a nack with its error. */
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        return handleMessage(request);
    }

    /** The older dispatchers (035) answer through generateResponse. */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        return generateResponse(message);
    }

    /**
     * The workflow adaptor's call of the older dispatchers (035): the WPCL request parsed,
     * generateResponse's answer (a nack with the innermost EJB error for a RuntimeException)
     * returned as XML.
     */
    public IMessage send(IMessage msg) throws DispatcherException {
        WorkflowMessage message;
        WorkflowMessage response;
        try {
            message = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(msg.getPayload().getContent()));
        } catch (Exception e) {
            throw new DispatcherException("Failed to parse the workflow message, error: " + e.getMessage(), e);
        }
        try {
            response = generateResponse(message);
        } catch (RuntimeException e) {
            Throwable error = e;
            while (error instanceof EJBException && ((EJBException) error).getCausedByException() != null) {
                error = ((EJBException) error).getCausedByException();
            }
            String errorMessage = "Failed to perform operation, error: " + error.getMessage();
            response = generateNackMessage(message, errorMessage);
            logger.error(errorMessage, e);
        }
        try {
            Document responseDocument = Marshaller.newMarshaller().marshal(response);
            return new HTTPMessage(new HTTPPayload(XMLDocumentUtility.convertToString(responseDocument)));
        } catch (Exception e) {
            throw new DispatcherException(
                    "Could not serialize the workflow message response to XML, error: " + e.getMessage(), e);
        }
    }

    protected ITitleManager getTitleManager() {
        return EjbServicesProvider.getTitleManager();
    }

    protected IMetadataService getMetadataService() {
        return EjbServicesProvider.getMetadataService();
    }

    protected IContentClassService getContentClassService() {
        return EjbServicesProvider.getContentClassService();
    }

    /** The value of a parameter of the dispatcher's configuration. */
    protected String getPropertyValue(String property) {
        return getConfiguration().getParameterValue(property);
    }

    /** Writes the document to the local file (as the current handlers do, through XmlUtils). */
    protected void saveXMLDocument(Document document, java.io.File xmlFile) {
        XmlUtils.saveXMLDocument(document, xmlFile);
    }

    /** A list parameter of the request; a missing or non-list parameter fails. */
    protected List<String> getListParameter(WorkflowMessage request, String name) {
        return HandlerUtil.getListParameter(request, name);
    }
}
