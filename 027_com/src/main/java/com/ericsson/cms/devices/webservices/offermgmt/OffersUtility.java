/*
 * Static helpers shared by the offer service and its message handlers. LoadOffersHandlers reads
 * the XML file that maps message UIDs to handler class names, which the service loads once at
 * startup. The other helpers read and check request parameters, look up the title manager through
 * JNDI, build the action source recorded with title changes, and test whether a title is a site
 * copy. Each check reports failure by throwing a RuntimeException, which the handlers catch and
 * rethrow with their own messages.
 */
package com.ericsson.cms.devices.webservices.offermgmt;

import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.management.modelmbean.XMLParseException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OffersUtility {
    
    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    private static final String COMPONENT_NAME = "WatchPoint";
    private static final String ENTITY_NAME = "Workflow";
    private static final String HANDLERS_MAPPING_XML = "../../WEB-INF/OffersMessageHandlers.xml";
    
    /**
     * Each OfferMessageHandler element adds one entry, taken from the text of its first MessageUID
     * child and its first HandlerClassName child; an element missing either child fails with a
     * NullPointerException. Keys are stored untrimmed, so they must match the request UID exactly.
     * A document with no such elements yields an empty map.
     */
    public static Map<String, String> LoadOffersHandlers() throws ParserConfigurationException, XMLParseException, SAXException, IOException {
        Map<String, String> handlersMap = new HashMap<String, String>();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Resolved through the thread's context class loader, so where the file is found depends
        // on that loader's search path.
        InputStream stream = classLoader.getResourceAsStream(HANDLERS_MAPPING_XML);
        if(stream == null) {
            String message = "OffersMessageHandlers.xml is not found in.";
            throw new XMLParseException(message);

        }
        
        Document doc = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(stream);
        } finally {
            // Closed in finally so the stream is released even when parsing throws.
            stream.close();
        }
        doc.getDocumentElement().normalize();
        
        NodeList nodeList = doc.getElementsByTagName("OfferMessageHandler");
        
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            
            if (node.getNodeType() == Node.ELEMENT_NODE) {
             
                Element eElement = (Element) node;
                
               String MessageUID = eElement.getElementsByTagName("MessageUID").item(0).getTextContent();
               String HandlerClassName = eElement.getElementsByTagName("HandlerClassName").item(0).getTextContent();

               // A repeated UID is rejected rather than overwritten, so each UID maps to exactly
               // one handler class.
               if(handlersMap.containsKey(MessageUID)){
                   String message = "more than one handlers associated to MessageUID , review the OffersMessageHandlers.xml ";
                   throw new XMLParseException(message);
               }
               
               handlersMap.put(MessageUID, HandlerClassName);
                                  
            }
            
        }
        return handlersMap;
        
    }
    /**
     * Stops at the first parameter that is absent, empty or only whitespace; a null array of names
     * checks nothing.
     */
    public static void validateIfNullOrBlank(WorkflowMessage message, String... paramNames)
    {
        if (paramNames != null)
        {
            for (String paramName : paramNames)
            {
                if(getStringValueTrimmed(message,paramName) == null)
                {
                    throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
                }
            }
        }
    }

    /**
     * Returns null when the payload is absent, the parameter is absent, or its value trims to
     * empty; for example "  42 " gives "42" and "   " gives null.
     */
    public static String getStringValueTrimmed(WorkflowMessage message, String paramName)
    {
        String value = null;
        if (message.getPayload() != null)
            value = message.getValue(paramName);
        
        // Trims (if value is not null)
        if (value == null)
            return null;
        value = value.trim();
        // Treat "" as null
        if (value.length() == 0)
            return null;
        
        return value;
    }
    
    /**
     * Returns null for a missing or blank value. A non-numeric value such as "12a" throws
     * NumberFormatException from Long.valueOf, which the handlers catch around validateIfNegative.
     */
    public static Long getLongValue(WorkflowMessage message, String paramName)
    {
        String value = getStringValueTrimmed(message, paramName);
        return value != null ? Long.valueOf(value) : null; 
    }
    
    public static void validateIfNegative(WorkflowMessage message, String... paramNames)
    {
        if (paramNames != null)
        {
            for (String paramName : paramNames)
            {
                // Shifting a long right by 63 leaves -1 for a negative number and 0 otherwise, so
                // -5 fails while 0 and 7 pass. The result is unboxed, so a missing parameter
                // throws NullPointerException; callers therefore run validateIfNullOrBlank first.
                if(getLongValue(message, paramName) >> 63 != 0)
                {
                    throw new RuntimeException("Parameter " + paramName + " must be positive numeric values. ");
                }
            }
        }
    }
    
    public static ITitleManager getTitleManager()
    {
        ITitleManager service = null;
        try
        {
            // Looked up again on every call; a naming failure comes out as a RuntimeException
            // whose message names the JNDI name.
            service = (ITitleManager)  InitialContext.doLookup(TITLE_MANAGER_SERVICE);
        }
        catch (NamingException e)
        {
            String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
        return service;
    }
    
    public static ITitleActionSource getActionSource(WorkflowMessage message)
    {
        IMessageKey origin = message.getOrigin();
        String processId = origin != null ? origin.toString() : null;

        if ((processId == null) || (processId.trim().length() == 0))
        {
            throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
        }

        // Joins the origin's text and the message key with a pipe; for example, origin p1 and key
        // k9 give p1|k9.
        String sourceId = processId + "|" + message.getKey().toString();
        return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
    }
    
    public static void validateIfSiteCopy(final Title title)
    {
        // isCopy returning true marks a site copy; validateIfMasterCopy below applies the opposite
        // test.
        if (!title.isCopy())
        {
            throw new RuntimeException("Title [" + title.getId() + "] is not a site copy");
        }
    }
    
    public static void validateIfMasterCopy(final Title title)
    {
        if (title.isCopy())
        {
            throw new RuntimeException("Title [" + title.getId() + "] is a site copy");
        }
    }
}
