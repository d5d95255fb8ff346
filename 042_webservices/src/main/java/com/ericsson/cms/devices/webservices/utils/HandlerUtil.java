/*
 * Gathers static helpers shared by the web service handlers. loadHandlers reads an XML mapping
 * file from the web application's /WEB-INF/ directory, through the servlet of the current Axis
 * call, and returns a map from message UID to handler class name. The parameter readers trim
 * payload values and treat blank values as absent, which the validators in AbstractMessageHandler
 * rely on. The remaining methods look up platform services, either by resource name through
 * InjectionUtil or by interface through ServiceRegistry. They also fetch titles, assets and files
 * with not-found errors, and marshal a workflow message into a SOAP call.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.modelmbean.XMLParseException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HandlerUtil {
    private static final String SOAP_ACTION_HEADER = "SOAPAction";
    private static final String MAPPING_FILE_PATH = "/WEB-INF/";
    private static Logger logger = Logger.getLogger(HandlerUtil.class);
    private final static String MESSAGE_UID = "MessageUID";
    private final static String HANDLER_CLASS_NAME = "HandlerClassName";

    /**
     * Relative link built by getConflictResolutionUrl, which appends the title ID: "15" yields
     * "/portal/#Content.Search?action=DECONFLICT&titleId=15".
     */
    public static final String CONFLICT_RESOLUTION_URL_PREFIX = "/portal/#Content.Search?action=DECONFLICT&titleId=";

    /**
     * Resource name that getTitleManager passes to InjectionUtil.
     */
    private final static String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    /**
     * This constant and CONTENTCLASS_SERVICE appear only in error messages, because those services
     * are looked up by interface.
     */
    private final static String METADATA_SERVICE = "cms/MetadataService/local";
    private final static String CONTENTCLASS_SERVICE = "cms/ContentClassService/local";

    private final static String CONFIGURATION_SERVICE = "cms/ConfigurationService/local";

    private final static String COMPONENT_NAME = "WatchPoint";

    private final static String ENTITY_NAME = "Workflow";

    /**
     * Empty names or a missing servlet give an empty map after logging, but a missing file or a
     * duplicate UID throws, so callers must handle both outcomes. Example: mappingFileName
     * "handlers.xml" reads /WEB-INF/handlers.xml.
     */
    public static Map<String, String> loadHandlers(String mappingFileName, String handlerNodeName)
        throws XMLParseException, ParserConfigurationException, SAXException, IOException {
        Map<String, String> handlerMappings = new HashMap<String, String>();
        if (StringUtils.isEmpty(mappingFileName) || StringUtils.isEmpty(handlerNodeName))
        {
            logger.error("Mapping file name/Handler tag name empty");
            return handlerMappings;
        }
        ServletContext sc = getServletContext();
        if (sc == null)
        {
            logger.error("Can not get servlet context");
            return handlerMappings;
        }
        InputStream is = sc.getResourceAsStream(MAPPING_FILE_PATH + mappingFileName);
        if (is == null)
        {
            throw new XMLParseException("mapping file not found");
        }
        NodeList nodeList;
        try
        {
            nodeList = getNodeListFromInputStream(handlerNodeName, is);
        } finally
        {
            // The DOM is fully parsed before this point, so closing the stream does not affect the
            // node list walked afterwards.
            is.close();
        }
        buildHandlerMapping(mappingFileName, handlerMappings, nodeList);
        return handlerMappings;
    }

    /**
     * For each element, reads the text of its first MessageUID and HandlerClassName children. A
     * second element with the same UID text aborts the load, so loadHandlers returns no map at
     * all.
     */
    private static void buildHandlerMapping(String mappingFileName, Map<String, String> handlerMappings,
        NodeList nodeList) throws XMLParseException {
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element eElement = (Element) node;
                String MessageUID = eElement.getElementsByTagName(MESSAGE_UID).item(0).getTextContent();
                String HandlerClassName = eElement.getElementsByTagName(HANDLER_CLASS_NAME).item(0)
                    .getTextContent();
                if (handlerMappings.containsKey(MessageUID))
                {
                    String message = "more than one handlers associated to MessageUID , review the "
                        + mappingFileName;
                    throw new XMLParseException(message);
                }
                handlerMappings.put(MessageUID, HandlerClassName);
            }
        }
    }

    private static NodeList getNodeListFromInputStream(String handlerTagName, InputStream is)
        throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = null;
        doc = dBuilder.parse(is);
        // normalize merges adjacent text nodes and drops empty ones before the tags are read.
        doc.getDocumentElement().normalize();
        // Matches the tag anywhere in the document, not only directly under the root.
        NodeList nodeList = doc.getElementsByTagName(handlerTagName);
        return nodeList;
    }

    /**
     * The type argument only fixes the return type. Because the cast is unchecked, a service of
     * another type fails with ClassCastException where the caller uses the result. Failures from
     * InjectionUtil become a RuntimeException that names the resource.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(String resourceName, Class<T> type) {
        try
        {
            return (T) InjectionUtil.injectInstance(resourceName);
        } catch (RuntimeException e)
        {

            String msg = "Failed to lookup the service(" + resourceName + ").";
            throw new RuntimeException(msg);
        }
    }

    private static ServletContext getServletContext() {
        // Reads the servlet from the current Axis message context, so this works only on a thread
        // that is handling an Axis request.
        HttpServlet servlet = (HttpServlet) MessageContext.getCurrentContext().getProperty(
            HTTPConstants.MC_HTTP_SERVLET);
        return servlet == null ? null : servlet.getServletContext();
    }

    /**
     * Returns "" outside an Axis call. Otherwise it returns the call's transport.url property,
     * which can be null if that property is unset.
     */
    public static String getSourceString() {
        if (MessageContext.getCurrentContext() == null)
        {
            logger.warn("Cannot get source URL");
            return "";
        }
        String sourceString = (String) MessageContext.getCurrentContext().getProperty("transport.url");
        return sourceString;
    }

    public static String getWorkorderRequestKey(WorkflowMessage message) {
        return message.getKey().toString();
    }

    public static String getConflictResolutionUrl(String titleId) {
        return CONFLICT_RESOLUTION_URL_PREFIX + titleId;
    }

    /**
     * Example: " 42 " gives 42, while "  " or a missing value gives null. "4x" throws
     * NumberFormatException, which validateIfNegative turns into its own message.
     */
    public static Long getLongValue(WorkflowMessage message, String paramName) {
        String value = getStringValueTrimmed(message, paramName);
        return value != null ? Long.valueOf(value) : null;
    }

    /**
     * A missing payload, a missing value and a whitespace-only value all yield null, so callers
     * only need to test for null.
     */
    public static String getStringValueTrimmed(WorkflowMessage message, String paramName) {

        String value = message.getPayload() != null ? message.getValue(paramName) : null;
        if (value == null)
        {
            return null;
        }
        value = value.trim();
        if (value.length() == 0)
        {
            return null;
        }

        return value;
    }

    /**
     * Example: [" a ", "  ", "b"] gives ["a","b"], while ["  "] or an absent parameter gives null.
     * A value that is not a list throws.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getListOfStringValueTrimmed(WorkflowMessage message, String paramName) {

        List<String> list = null;
        List<String> listStringValueTrimmed = null;
        String each = null;

        Object value = message.getPayload() != null ? message.getParameterValue(paramName) : null;
        if (value == null)
        {
            return null;
        }
        if (value instanceof List<?>)
        {
            list = (List<String>) value;

            listStringValueTrimmed = new ArrayList<>();
            for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
                each = iterator.next();

                if (each.trim().length() != 0) {
                    listStringValueTrimmed.add(each.trim());
                }
            }
        } else
        {
            throw new RuntimeException("Parameter " + paramName + " has to be List datatype.");
        }

        if (listStringValueTrimmed.size() == 0)
        {
            return null;
        }

        return listStringValueTrimmed;
    }

    /**
     * The connection opened here is closed after the call, and the reply is returned as is without
     * fault checking.
     */
    public static SOAPMessage sendMessage(WorkflowMessage wfsMessage, String url) throws SOAPException {
        MessageFactory messageFactory = MessageFactory.newInstance();
        // Despite its name, this message is the request: its body is the marshalled workflow
        // message and its SOAPAction header is empty.
        SOAPMessage response = messageFactory.createMessage();
        MimeHeaders headers = response.getMimeHeaders();
        headers.addHeader(SOAP_ACTION_HEADER, "");
        SOAPBody requestBody = response.getSOAPBody();
        requestBody.addDocument(generateDocument(wfsMessage));
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        try
        {
            return connection.call(response, url);
        } finally
        {
            connection.close();
        }
    }

    /**
     * Generate document for soap body content.
     * 
     * @param message
     *            the workflow message
     * @return the document
     */
    public static Document generateDocument(WorkflowMessage message) {
        // Marshalling errors are logged and rethrown unchecked, with the MarshalException as the
        // cause.
        try
        {
            Document doc = Marshaller.newMarshaller().marshal(message);
            logger.debug("Genereated document:" + doc.getTextContent());
            return doc;
        } catch (MarshalException e)
        {
            logger.error("Failed to marshal notificationReq obj: " + message + ". Error: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires the response destination to be an HTTPDevice; any other device type causes a
     * ClassCastException.
     */
    public static String getResponseDestination(WorkflowMessage message) {
        return ((HTTPDevice) message.getResponseDestination()).getUrl();
    }

    public static ITitleManager getTitleManager() {
        ITitleManager service = null;
        try
        {
            // A lookup failure is replaced by a RuntimeException that names the resource.
            service = (ITitleManager) InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE);
            return service;
        } catch (RuntimeException e)
        {
            String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
    }

    /**
     * Return a title.
     * 
     * @param titleId
     * @return
     */
    public static Title getTitle(long titleId) {
        // A lookup exception and a null result both report "does not exist", so callers cannot
        // tell them apart by exception type.
        Title title = null;
        try
        {
            title = getTitleManager().get(titleId);
        } catch (RuntimeException e)
        {
            throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
        }

        if (title == null)
        {
            throw new RuntimeException("The title[" + titleId + "] does not exist.");
        }

        return title;
    }

    /**
     * Return a title - if the Title is in a draft state, return /only/ the current, latest committed copy.
     * 
     * @param titleId
     * @return The most current committed revision of this Title
     */
    public static Title getCommittedTitle(long titleId) {
        // Passes ignoreDraft as true, so a draft is skipped in favour of the committed copy.
        return getLatestRevisionTitle(titleId, true);
    }

    /**
     * Return the latest version of a Title
     * 
     * @param titleId
     * @param ignoreDraft
     *            Ignore a draft, if it exists, and return the current committed copy.
     * @return The latest version of a title (draft or committed)
     */
    public static Title getLatestRevisionTitle(long titleId, Boolean ignoreDraft) {
        // Unlike getTitle, there is no null check or wrapping: whatever the manager returns is
        // passed on, and its exceptions propagate unchanged.
        Title title = null;
        title = getTitleManager().get(titleId, ignoreDraft);
        return title;
    }

    public static Title getTitleForUpdate(long titleId) {

        Title title = null;
        try
        {
            title = getTitleManager().getForUpdate(titleId);
        } catch (RuntimeException e)
        {
            throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
        }

        if (title == null)
        {
            throw new RuntimeException("The title[" + titleId + "] does not exist.");
        }

        // Adds one check to those in getTitle: a title whose active flag is false is reported as
        // deleted.
        if (!title.getIsActive())
        {
            throw new RuntimeException("The title[" + title.getId() + "] has been deleted.");
        }

        return title;
    }

    public static ITitleActionSource getActionSource(WorkflowMessage message) {

        IMessageKey origin = message.getOrigin();
        String processId = origin != null ? origin.toString() : null;
        // A missing origin and a blank origin are both rejected, because the source ID needs a
        // process ID.
        if (processId == null || processId.trim().length() == 0)
        {
            throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
        }

        // Example: origin "P1" and key "K9" give the source ID "P1|K9".
        String sourceId = processId + "|" + message.getKey().toString();

        return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
    }

    public static Asset getAsset(Title title, long assetId) {
        return getAsset(title, assetId, true);
    }

    /**
     * With failOnNoMatch false, a missing asset returns null; the two-argument form passes true.
     */
    public static Asset getAsset(Title title, long assetId, boolean failOnNoMatch) {

        Asset asset = title.getAsset(assetId);
        if (asset == null && failOnNoMatch)
        {
            throw new RuntimeException("The title[" + title.getId() + "] does not contain asset[" + assetId
                + "]");
        }
        return asset;
    }

    public static File getFileAsset(Title title, long fileAssetId) {
        return getFileAsset(title, fileAssetId, true);
    }

    /**
     * With failOnNoMatch false, a missing file returns null; the two-argument form passes true.
     */
    public static File getFileAsset(Title title, long fileAssetId, boolean failOnNoMatch) {

        File file = title.getFile(fileAssetId);
        if (file == null && failOnNoMatch)
        {
            throw new RuntimeException("The title[" + title.getId() + "] does not contain file asset["
                + fileAssetId + "]");
        }
        return file;
    }

    /**
     * Get the file size for a file asset.
     * 
     * @param fileURI
     *            The current URI for the asset
     * @return The size of the file in bytes, or null if the size could not be read.
     */
    public static String getFileSize(String fileURI) {
        try
        {
            // File.length reports 0 for a path that does not exist, so a missing file yields "0".
            // Null comes back only when an exception is raised, such as a null URI in the File
            // constructor.
            java.io.File file = new java.io.File(fileURI);
            long length = file.length();
            return Long.toString(length);
        } catch (Exception ignore)
        {
            logger.debug(
                "Failed to get file size for file: " + fileURI + ", ignoring error: "
                    + ignore.getLocalizedMessage(), ignore);
        }
        return null;
    }

    public static IMetadataService getMetadataService() {
        IMetadataService service = null;
        try
        {

            // Looked up by interface in the service registry; the name constant is used only in
            // the error text.
            service = (IMetadataService) ServiceRegistry.getDefault().lookup(IMetadataService.class);
            return service;
        } catch (Exception e)
        {
            String msg = "Failed to lookup the Metadata service(" + METADATA_SERVICE + ").";
            throw new RuntimeException(msg);
        }
    }

    public static IContentClassService getContentClassService() {
        IContentClassService service = null;
        try
        {
            service = (IContentClassService) ServiceRegistry.getDefault().lookup(IContentClassService.class);
            return service;
        } catch (Exception e)
        {
            String msg = "Failed to lookup the ContentClass service(" + CONTENTCLASS_SERVICE + ").";
            throw new RuntimeException(msg);
        }
    }

    public static IConfigurationService getConfigurationService() {
        IConfigurationService service = null;
        try
        {
            // Goes through getService by resource name, unlike the metadata and content class
            // lookups, which go by interface.
            service = getService(CONFIGURATION_SERVICE, IConfigurationService.class);
            return service;
        } catch (Exception e)
        {
            String msg = "Failed to lookup the Configuration service(" + CONFIGURATION_SERVICE + ").";
            throw new RuntimeException(msg);
        }
    }

    public static PMMMessageService getPMMMessageService() {
        PMMMessageService service = null;
        try
        {

            // Looked up by interface in the service registry, like the metadata service.
            service = (PMMMessageService) ServiceRegistry.getDefault().lookup(PMMMessageService.class);
            return service;
        } catch (Exception e)
        {
            String msg = "Failed to lookup the ContentClass service(" + CONTENTCLASS_SERVICE + ").";
            throw new RuntimeException(msg);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<String> getListParameter(WorkflowMessage request, String name) {
        // Returns the raw list without trimming or dropping blanks, and an absent or non-list
        // value fails as "required". Unlike getListOfStringValueTrimmed, an empty list passes.
        Object value = request.getParameterValue(name);
        if (value instanceof List<?>)
        {
            return (List<String>) value;
        }
        throw new RuntimeException("Parameter " + name + " is required");
    }
}
