/*
 * Static helpers for web-service handlers that work with workflow messages. They read a
 * handler-mapping XML file from the web application's WEB-INF folder through the servlet context
 * of the current Axis call. They pull trimmed, typed parameters out of WorkflowMessage payloads,
 * marshal a message and post it in a SOAP envelope to a URL, and load titles, assets and files
 * with checks. Services are found by name through InjectionUtil or by type through
 * ServiceRegistry, and eight of them are cached in static fields on first use. The Axis-based
 * helpers give results only on a thread where MessageContext.getCurrentContext returns a context.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.service.category.IEventHandlerJob;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.util.HttpSOAPConnection;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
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
import java.util.Collections;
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
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class HandlerUtil {

    /**
     * sendMessage adds this header to the outgoing SOAP message with an empty value.
     */
    private static final String SOAP_ACTION_HEADER = "SOAPAction";
    /**
     * Prefix joined to the mapping file name before the servlet-context lookup, so "handlers.xml"
     * is read from "/WEB-INF/handlers.xml".
     */
    private static final String WEB_INF = "/WEB-INF/";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(HandlerUtil.class));
    /**
     * Child element names read inside each handler node by buildHandlerMapping; only the first
     * occurrence of each is used.
     */
    private static final String MESSAGE_UID = "MessageUID";
    private static final String HANDLER_CLASS_NAME = "HandlerClassName";
    /**
     * getConflictResolutionUrl appends the title id as given, so id "42" yields
     * "/portal/#Content.Search?action=DECONFLICT&titleId=42", a path with no host.
     */
    public static final String CONFLICT_RESOLUTION_URL_PREFIX = "/portal/#Content.Search?action=DECONFLICT&titleId=";
    /**
     * Appears only in the error text of getMetadataService; the lookup itself goes by interface
     * type.
     */
    private static final String METADATA_SERVICE = "cms/MetadataService/local";
    /**
     * These two names, together with the built source id, form every TitleActionSource made by
     * getActionSource.
     */
    private static final String COMPONENT_NAME = "WatchPoint";
    private static final String ENTITY_NAME = "Workflow";
    
    /**
     * Lazily filled by the matching getters and never reset; if an injection returns null, the
     * field stays null and the next call looks it up again.
     */
    private static ISiteTitleManager siteTitleManager;
    private static ITitleManager titleManager;
    private static ISiteManager siteManager;
    private static IEventHandlerJob eventHandlerJob;
    private static IConfigurationService configurationService;
    private static ISubscriptionProfileProvider subscriptionProfileProvider;
    private static IRuleExecutionHandler ruleExecutionHandler;
    private static IMEManager meManager;

    private HandlerUtil() {

    }

    /**
     * Reads the mappings of message UIDs to handler class names from a file under WEB-INF.
     *
     * @param mappingFileName
     * @param handlerNodeName
     * @return the mappings, empty if the names are empty or no servlet context is available
     * @throws XMLParseException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Map<String, String> loadHandlers(final String mappingFileName, final String handlerNodeName)
            throws XMLParseException, ParserConfigurationException, SAXException, IOException {
        Map<String, String> handlerMappings = new HashMap<>();
        // A missing name is a soft failure: it is logged and an empty map is returned, whereas a
        // missing file throws.
        if (StringUtils.isEmpty(mappingFileName) || StringUtils.isEmpty(handlerNodeName)) {
            logger.error("Mapping file name/Handler tag name empty");
            return handlerMappings;
        }
        // The context comes from the servlet of the current Axis call, so it is null when this is
        // called outside a web-service request.
        final ServletContext sc = getServletContext();
        if (sc == null) {
            logger.error("Can not get servlet context");
            return handlerMappings;
        }
        // The path is relative to the web application root, and getResourceAsStream returns null
        // rather than throwing when nothing is there.
        final InputStream is = sc.getResourceAsStream(WEB_INF + mappingFileName);
        if (is == null) {
            throw new XMLParseException("mapping file not found");
        }
        // The finally block closes the stream even when parsing fails or a duplicate message UID
        // throws.
        try {
            final NodeList nodeList = getNodeListFromInputStream(handlerNodeName, is);
            buildHandlerMapping(mappingFileName, handlerMappings, nodeList);
        } finally {
            is.close();
        }
        return handlerMappings;
    }

    /**
     * Fills handlerMappings in place, mapping each MessageUID text to its HandlerClassName text.
     * Text is not trimmed, so surrounding whitespace becomes part of the key and the value. If a
     * node lacks either child, item(0) is null and getTextContent throws a NullPointerException.
     * Example: two handler nodes whose MessageUID are both "A" cause the second to throw
     * XMLParseException, and the map is never returned.
     */
    private static void buildHandlerMapping(final String mappingFileName, Map<String, String> handlerMappings,
            final NodeList nodeList) throws XMLParseException {
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {

                final Element eElement = (Element) node;

                final String messageUID = eElement.getElementsByTagName(MESSAGE_UID).item(0).getTextContent();
                final String handlerClassName = eElement.getElementsByTagName(HANDLER_CLASS_NAME).item(0).getTextContent();
                if (handlerMappings.containsKey(messageUID)) {
                    // The message names the MessageUID tag and the mapping file, not the
                    // duplicated value.
                    final String message = new StringBuilder("more than one handlers associated to ").append(MESSAGE_UID).append(" , review the ")
                            .append(mappingFileName).toString();
                    throw new XMLParseException(message);
                }
                handlerMappings.put(messageUID, handlerClassName);

            }
        }
    }

    /**
     * Parses the whole stream with a default, non-namespace-aware builder. normalize merges
     * adjacent text nodes, and the result lists every element with the given tag name anywhere in
     * the document, in document order.
     */
    private static NodeList getNodeListFromInputStream(final String handlerTagName, final InputStream is) throws ParserConfigurationException,
            SAXException, IOException {
        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        final Document doc = dBuilder.parse(is);
        doc.getDocumentElement().normalize();
        final NodeList nodeList = doc.getElementsByTagName(handlerTagName);
        return nodeList;
    }

    /**
     * The cast is unchecked and erased, so a service of the wrong type fails at the caller's
     * assignment, not here. Any exception from the lookup is wrapped in an IllegalStateException
     * that keeps it as the cause.
     */
    public static <T> T getService(String resourceName) {
        try {
            return (T) InjectionUtil.injectInstance(resourceName);
        } catch (Exception e) {
            String msg = new StringBuilder().append("Failed to lookup the service(").append(resourceName).append(").").toString();
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * The service bound under the JNDI name, as the given type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(String resourceName, Class<T> type) {
        // The type argument only fixes T and is not passed to the lookup. Only runtime exceptions
        // are caught, and the thrown RuntimeException carries just the message, without the
        // original exception.
        try {
            return (T) InjectionUtil.injectInstance(resourceName);
        } catch (RuntimeException e) {
            String msg = "Failed to lookup the service(" + resourceName + ").";
            throw new RuntimeException(msg);
        }
    }

    /**
     * Get the file size for a file asset.
     *
     * @param fileURI
     *            The current URI for the asset
     * @return The size of the file in bytes, or null if the size could not be read.
     */
    public static String getFileSize(String fileURI) {
        try {
            // java.io.File.length returns 0 for a file that does not exist, so a missing file
            // gives "0". null comes back only when an exception is thrown, for example a
            // NullPointerException for a null URI.
            java.io.File file = new java.io.File(fileURI);
            long length = file.length();
            return Long.toString(length);
        } catch (Exception ignore) {
            logger.debug("Failed to get file size for file: " + fileURI + ", ignoring error: "
                    + ignore.getLocalizedMessage(), ignore);
        }
        return null;
    }

    private static ServletContext getServletContext() {
        // Axis keeps the current MessageContext per request thread; it is null outside a call.
        MessageContext msgContext = MessageContext.getCurrentContext();
        if (msgContext == null) {
            logger.warn("Cannot get servlet context");
            return null;
        }
        // The Axis HTTP transport stores the servlet under this property; when it is absent, null
        // is returned just as for a missing context.
        HttpServlet servlet = (HttpServlet) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLET);
        return servlet == null ? null : servlet.getServletContext();
    }

    public static String getSourceString() {
        MessageContext msgContext = MessageContext.getCurrentContext();
        if (msgContext == null) {
            logger.warn("Cannot get source URL");
            return StringUtils.EMPTY;
        }

        // The transport URL the request arrived on; it can be null if the property is unset, while
        // the empty string is returned only when there is no context.
        return (String) msgContext.getProperty(MessageContext.TRANS_URL);
    }

    public static String getWorkorderRequestKey(WorkflowMessage message) {
        return message.getKey().toString();
    }

    /**
     * Function generates the conflict resolution url used in case there are conflicts after ingestion complete.
     * @param titleId
     * @return conflict resolution url
     */
    public static String getConflictResolutionUrl(final String titleId) {
        return new StringBuilder(CONFLICT_RESOLUTION_URL_PREFIX).append(titleId).toString();
    }


    public static Long getLongValue(final WorkflowMessage request, final String paramName) {
        // Blank or absent values give null, but any other text must parse: " 12 " gives 12L, while
        // "abc" throws NumberFormatException.
        String value = HandlerUtil.getStringValueTrimmed(request, paramName);
        return value != null ? Long.valueOf(value) : null;
    }

    public static boolean getBooleanValue(final WorkflowMessage request, final String paramName) {
        String value = HandlerUtil.getStringValueTrimmed(request, paramName);
        // BooleanUtils.toBoolean is true only for "true", "on" or "yes" in any case, so " Yes "
        // gives true and a missing value or "1" gives false.
        return BooleanUtils.toBoolean(value);
    }

    public static String getStringValueTrimmed(final WorkflowMessage request, final String paramName) {
        // The payload is checked first so that a message without one yields null instead of
        // reading values from it.
        String value = request.getPayload() != null ? request.getValue(paramName) : null;
        if (value == null) {
            return null;
        }

        value = value.trim();
        // A value that is only spaces counts as absent: "   " gives null, while " a " gives "a".
        if (value.length() == 0) {
            value = null;
        }

        return value;
    }

    public static List<String> getListOfStringValueTrimmed(final WorkflowMessage request, final String paramName) {
        // Unlike getStringValueTrimmed, this reads the raw parameter object, which must be a List
        // whenever it is present.
        Object value = request.getPayload() != null ? request.getParameterValue(paramName) : null;
        if (value == null) {
            // Collections.emptyList is immutable, so callers must not add to the result when
            // nothing was found.
            return Collections.emptyList();
        } else {
            if (value instanceof List<?>) {
                List list = (List) value;
                List<String> listStringValueTrimmed = new ArrayList();
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    // Entries must be Strings, or the cast throws. Emptiness is tested after
                    // trimming, so an entry of only spaces is dropped like an empty one.
                    String each = (String) iterator.next();
                    if (!each.trim().isEmpty()) {
                        listStringValueTrimmed.add(each.trim());
                    }
                }

                // When every entry was blank, the shared immutable empty list is returned instead
                // of the new empty ArrayList.
                if (listStringValueTrimmed.isEmpty()) {
                    return Collections.emptyList();
                } else {
                    return listStringValueTrimmed;
                }
            } else {
                // A present value of any other type, even a single String, is rejected.
                throw new IllegalArgumentException("Parameter " + paramName + " has to be List datatype.");
            }
        }
    }


    /**
     * send the message to the provided url
     *
     * @param wfsMessage
     * @param url
     * @throws SOAPException
     */
    public static SOAPMessage sendMessage(WorkflowMessage wfsMessage, String url) throws SOAPException {

        // The variable named response is the outgoing request; its body is filled below and then
        // sent.
        SOAPMessage response = MessageFactory.newInstance().createMessage();
        final MimeHeaders headers = response.getMimeHeaders();
        headers.addHeader(SOAP_ACTION_HEADER, StringUtils.EMPTY);

        final SOAPBody requestBody = response.getSOAPBody();
        // SAAJ takes namespace-aware nodes only: the marshalled message is read back as such
        requestBody.addDocument(XmlUtils.parseXmlString(XMLDocumentUtility.convertToString(generateDocument(wfsMessage))));

        // A new connection is made for each call, and call blocks until the reply arrives or
        // fails.
        HttpSOAPConnection connection = new HttpSOAPConnection();

        SOAPMessage responseMessage = connection.call(response, url);

        return responseMessage;
    }

    /**
     * Generate DOM document
     *
     * @param wfsMessage
     * @return
     */
    public static org.w3c.dom.Document generateDocument(WorkflowMessage wfsMessage) {
        try {
            // A MarshalException is logged and rethrown unchecked as IllegalArgumentException, so
            // callers such as sendMessage need no MarshalException clause.
            org.w3c.dom.Document doc = Marshaller.newMarshaller().marshal(wfsMessage);
            // The guard keeps the debug string from being built when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("Genereated document:").append(doc.getTextContent()).toString());
            }
            return doc;
        } catch (MarshalException e) {
            logger.error(new StringBuilder("Failed to marshal notificationReq obj: ").append(wfsMessage).append(". Error: ")
                    .append(e.getMessage()).toString());
            throw new IllegalArgumentException(e);
        }
    }


    public static String getResponseDestination(WorkflowMessage message) {
        // The cast requires an HTTP destination; any other device type throws ClassCastException,
        // and a null destination throws NullPointerException on getUrl.
        HTTPDevice responseDistinationDevice = (HTTPDevice) message.getResponseDestination();
        return responseDistinationDevice.getUrl();
    }


    public static ITitleManager getTitleManager() {
       // Each getter looks up its service by name only on the first call, or again while the
       // cached field is still null.
       if ( titleManager == null ) {
          titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
       }
       return titleManager;
    }
    
   public static ISiteManager getSiteManager() {
      if ( siteManager == null ) {
         siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
      }
      return siteManager;
   }

   public static ISiteTitleManager getSiteTitleManager() {
      if ( siteTitleManager  == null ) {
         siteTitleManager = InjectionUtil.injectInstance("cms/SiteTitleManager/local", ISiteTitleManager.class);
      }
      return siteTitleManager;
   }

   public static IEventHandlerJob getEventHandlerJob() {
      if (eventHandlerJob   == null ) {
         eventHandlerJob = InjectionUtil.injectInstance("cms/EventHandlerJob/local", IEventHandlerJob.class);
      }
      return eventHandlerJob;
   }

   public static ISubscriptionProfileProvider getSubscriptionProfileProvider() {
      if (subscriptionProfileProvider   == null ) {
         subscriptionProfileProvider = InjectionUtil.injectInstance("cms/SubscriptionProfileProvider/local", ISubscriptionProfileProvider.class);
      }
      return subscriptionProfileProvider;
   }
   
   public static IRuleExecutionHandler getRuleExecutionHandler() {
      if (ruleExecutionHandler   == null ) {
         ruleExecutionHandler = InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class);
      }
      return ruleExecutionHandler;
   }
   
   public static IMEManager getMEManager() {
      if (meManager   == null ) {
         meManager = InjectionUtil.injectInstance("cms/MEManager/local", IMEManager.class);
      }
      return meManager;
   }

    public static Title getTitle(long titleId) {
        // Returns whatever the title manager gives for the id, without the existence or deletion
        // checks that getTitleForUpdate makes.
        return getTitleManager().get(titleId);
    }

    public static Title getCommittedTitle(long titleId) {
        // Passes ignoreDraft as true, so the lookup leaves drafts out of the latest revision.
        return getLatestRevisionTitle(titleId, true);
    }
    
    public static Title getLatestRevisionTitle(long titleId, Boolean ignoreDraft) {
        return getTitleManager().get(titleId, ignoreDraft);
    }

    public static Title getTitleForUpdate(long titleId) {
        Title title;
        try {
            // Any failure of the update lookup is wrapped as TPS-002 with the cause and its
            // message kept.
            title = getTitleManager().getForUpdate(titleId);
        } catch (Exception e) {
            throw new TitlePersistenceException("TPS-002",
                    String.format("Failed to get title[%s] for update from database, error: %s.", titleId, e.getMessage()), e);
        }

        // Existence is checked before the active flag; the flag cannot be read from a null title.
        if (title == null) {
            throw new TitlePersistenceException("TPS-007", String.format("The title[%s] does not exist.", titleId));
        }
        // Only an explicit FALSE marks deletion, so a title whose active flag is null passes.
        if (Boolean.FALSE.equals(title.getIsActive())) {
            throw new TitlePersistenceException("TPS-003", String.format("The title[%s] has been deleted.", title.getId()));
        }
        return title;
    }

    public static ITitleActionSource getActionSource(final WorkflowMessage message) {
        IMessageKey origin = message.getOrigin();
        // A null origin and a blank one are both treated as no process id.
        String processId = origin != null ? origin.toString() : null;
        if (processId == null || processId.trim().length() == 0) {
            throw new IllegalStateException("Failed to get the workflow process ID from the WPCL message.");
        }

        // The source id is the origin and the message key joined by "|"; origin "P1" and key "K9"
        // give "P1|K9".
        String sourceId = new StringBuilder().append(processId).append("|").append(message.getKey().toString()).toString();
        return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
    }

    public static Asset getAsset(Title title, long assetId) {
        // Fails when the asset is missing; use the three-argument form with false to get null
        // instead.
        return getAsset(title, assetId, true);
    }

    public static Asset getAsset(Title title, long assetId, boolean failOnNoMatch) {
        Asset asset = title.getAsset(assetId);
        // With failOnNoMatch false, a missing asset comes back as null and the caller must check.
        if (asset == null && failOnNoMatch) {
            throw new IllegalStateException(String.format( "The title[%s] does not contain asset[%s]", title.getId(), assetId));
        }
        return asset;
    }

    public static File getFileAsset(Title title, long fileAssetId) {
        return getFileAsset(title, fileAssetId, true);
    }

    public static File getFileAsset(Title title, long fileAssetId, boolean failOnNoMatch) {
        File file = title.getFile(fileAssetId);
        // Same rule as getAsset: the exception is thrown only when the file is missing and
        // failOnNoMatch is true.
        if (file == null && failOnNoMatch) {
            throw new IllegalStateException(String.format("The title[%s] does not contain file asset[%s]", title.getId(), fileAssetId));
        }
        return file;
    }

    public static IMetadataService getMetadataService() {
        try {
            // Looked up by interface type on every call and not cached; any failure becomes an
            // IllegalStateException.
            IMetadataService service = ServiceRegistry.getDefault().lookup(IMetadataService.class);
            return service;
        } catch (Exception e) {
            String msg = new StringBuilder("Failed to lookup the Metadata service(").append(METADATA_SERVICE).append(").").toString();
            throw new IllegalStateException(msg, e);
        }
    }

    public static IContentClassService getContentClassService() {
        try {
            IContentClassService service = ServiceRegistry.getDefault().lookup(IContentClassService.class);
            return service;
        } catch (Exception e) {
            String msg = "Failed to lookup the ContentClass service(cms/ContentClassService/local).";
            throw new IllegalStateException(msg, e);
        }
    }

    public static IConfigurationService getConfigurationService() {
        // Cached on first use like the other injected managers above.
        if ( configurationService == null ) {
           configurationService  = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
        }
        return configurationService;
    }
    
    public static PMMMessageService getPMMMessageService() {
        try {
            // Not cached: each call asks the default registry again.
            PMMMessageService service = ServiceRegistry.getDefault().lookup(PMMMessageService.class);
            return service;
        } catch (Exception e) {
            String msg = "Failed to lookup the PMMMessageService.";
            throw new IllegalStateException(msg, e);
        }
    }

    public static List<String> getListParameter(WorkflowMessage request, String name) {
        // Unlike the other parameter readers, the payload is not checked for null first.
        Object value = request.getParameterValue(name);
        if (value instanceof List) {
            // The cast does not check the entries, so a non-String entry fails only where the
            // caller reads it.
            return (List<String>) value;
        }
        // Thrown both when the parameter is absent and when it is present but not a List.
        throw new IllegalArgumentException("Parameter "+name+" is required");
    }

}
