/*
 * Builds device request payloads from an XML template and parses device responses back into a flat
 * map. getWPCLRequestPayload fills PARAMETER_TEMPLATE once for each parameter, XML-escapes and
 * regex-quotes every inserted text, and then puts the UID and the joined parameters into the
 * template. parseWPCLResponse parses a SOAP body with a per-thread DocumentBuilder, selects
 * Parameter elements and the message Type with a per-thread XPath, flattens nested List parameters
 * into one map and stores the Type under ACK_TYPE. The address constants are read from system
 * properties once, when the class loads.
 */
package com.ericsson.cms.service.api.util;

import com.ericsson.cms.service.api.exception.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a utility class for Api.
 *
 */
public class ApiUtil {

    public static final String GET_METHOD = "GET";

    public static final String POST_METHOD = "POST";

    public static final String PUT_METHOD = "PUT";

    /** The program's address (setting cms.api.app.url; the local program when unset). */
    public static final String DEFAULT_APP_URL = System.getProperty("cms.api.app.url", "http://localhost:8080");

    /** The content server's address (setting cms.content.server.url; this machine when unset). */
    public static final String DEFAULT_CT_URL = System.getProperty("cms.content.server.url", "http://localhost:8444");

    /** The program's address as seen from outside (setting cms.api.external.app.url; the local program when unset). */
    public static final String DEFAULT_EXTERNAL_APP_URL = System.getProperty("cms.api.external.app.url", "http://localhost:8080");

    public static final String PATH_DELEMITER = "/";

    public static final String ACCESS_TOKEN_NAME = "access_token";

    public static final String SETTINGS_PATH = "cms/services/settings";

    public static final String DEVICE_PATH = "cms/resource/services";

    public static final String FM_MESSAGE_PATH = "filemanager/services/FileSubsystemWebservice";

    public static final String IM_MESSAGE_PATH = "imagemagick/services/ImageMagickWebService";

    public static final String FFMPEG_MESSAGE_PATH = "ffmpeg/services/FfmpegWebservice";

    public static final String CONTENT_TYPE = "Content-Type";

    public static final String JSON_MIME_TYPE = "application/json";

    public static final String XML_MIME_TYPE = "application/xml";

    public static final String ACCEPT = "Accept";

    /**
     * replaceFirst fills {name} and {value}, so only the first occurrence of each is replaced, and
     * every parameter is sent with DataType String.
     */
    public static final String PARAMETER_TEMPLATE =
            "<Parameter DataType=\"String\" Name=\"{name}\"><Value>{value}</Value></Parameter>";

    private static final String SOAPENV_PREFIX = "soapenv";

    private static final String SOAPENV_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String XSD_PREFIX = "xsd";

    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    private static final String XSI_PREFIX = "xsi";

    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    private static final String VALUE_NODE_NAME = "Value";

    private static final Map<String, String> PREFIX_MAP = new HashMap<String, String>();

    /**
     * DocumentBuilder and XPath objects are not thread-safe, so each thread creates its own on
     * first use and then reuses it.
     */
    private static ThreadLocal<DocumentBuilder> docBuilderHolder = new ThreadLocal<DocumentBuilder>();

    private static ThreadLocal<XPath> xpathHolder = new ThreadLocal<XPath>();

    /**
     * Unprefixed steps such as WFSMessage match only elements in no namespace, so a response must
     * keep WFSMessage and its descendants unqualified, as the device template does.
     */
    private static final String PARAMETER_XPATH =
            "/soapenv:Envelope/soapenv:Body/WFSMessage/MessageBody/ParameterList/Parameter";

    private static final String TYPE_XPATH = "/soapenv:Envelope/soapenv:Body/WFSMessage/@Type";

    public static final String DEVICE_TEMPLATE = ApiUtil.getTemplate();

    /**
     * The braces are escaped because replaceFirst reads its first argument as a regex.
     */
    public static final String UID_PLACE_HOLDER = "\\{UID\\}";

    public static final String PARAMETERS_PLACE_HOLDER = "\\{parameters\\}";

    public static final String ACK_TYPE = "ackType";

    static {
        PREFIX_MAP.put(SOAPENV_PREFIX, SOAPENV_NAMESPACE);
        PREFIX_MAP.put(XSD_PREFIX, XSD_NAMESPACE);
        PREFIX_MAP.put(XSI_PREFIX, XSI_NAMESPACE);

    }

    private ApiUtil() {
    }

    public static String getTemplate() {
        return DeviceTemplateProvider.getDeviceTemplateContent();
    }

    /**
     * Get device request payload which format should match with the device template.
     */
    public static String getDeviceRequestPayload(String uID, Map<String, String> parameters) {

        return getWPCLRequestPayload(DEVICE_TEMPLATE, uID, parameters);
    }

    /**
     * Get WCLP request payload which format should match with the device template.
     */
    public static String getWPCLRequestPayload(String template, String uID,
            Map<String, String> parameters) {
        List<String> paramList = new ArrayList<String>();

        // Null parameters leave the list empty, so {parameters} becomes "" and ParameterList stays
        // empty. Parameter order follows the iteration order of the map passed in.
        if (null != parameters) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // Each value passes through xmlReplacement, so "&" becomes "&amp;" and a "$" in a
                // value is not read as a regex group reference.
                paramList.add(PARAMETER_TEMPLATE
                        .replaceFirst("\\{name\\}", xmlReplacement(entry.getKey()))
                        .replaceFirst("\\{value\\}", xmlReplacement(entry.getValue())));
            }
        }

        // Example: {"path":"a&b"} yields <Parameter DataType="String"
        // Name="path"><Value>a&amp;b</Value></Parameter>. Several parameters are separated by the
        // platform line separator.
        String params = StringUtils.join(paramList, System.lineSeparator());

        // params was already escaped piece by piece, so here it is only regex-quoted, because
        // escaping it again would turn its markup into text. A null uID, key or value ends in
        // NullPointerException, since escapeXml returns null and quoteReplacement rejects null.
        return template.replaceFirst(UID_PLACE_HOLDER, xmlReplacement(uID))
                .replaceFirst(PARAMETERS_PLACE_HOLDER, Matcher.quoteReplacement(params));
    }

    /**
     * Encode a text value for XML and quote it for use as a regex replacement.
     */
    private static String xmlReplacement(String text) {
        // Example: "x<$1" becomes "x&lt;$1" and then "x&lt;\$1", which replaceFirst inserts as the
        // literal "x&lt;$1".
        return Matcher.quoteReplacement(StringEscapeUtils.escapeXml(text));
    }

    /**
     * Parse the WCLP response body to get a map of parameters.
     */
    public static Map<String, String> parseWPCLResponse(String body) {
        Map<String, String> results = new HashMap<String, String>();
        try {
            // Any failure while parsing or filling the map, including a missing attribute,
            // surfaces as a RequestException that holds the whole body.
            Document doc = getDocumentBuilder()
                    .parse(IOUtils.toInputStream(body, "utf-8"));

            NodeList paramsList = (NodeList) getXpath().compile(PARAMETER_XPATH)
                    .evaluate(doc, XPathConstants.NODESET);
            fillParamToMap(paramsList, results);

            // The expression is evaluated as STRING, so a missing Type attribute gives "" rather
            // than null. It is stored after the parameters, so it overwrites any parameter named
            // "ackType".
            String type = (String) getXpath().compile(TYPE_XPATH)
                    .evaluate(doc, XPathConstants.STRING);
            results.put(ACK_TYPE, type);

        } catch (Exception e) {
            throw new RequestException(" fail to parse the response body " + body, e);
        }
        return results;
    }

    /**
     * Transform parameter xml structure to a map
     */
    private static void fillParamToMap(NodeList paramsList, Map<String, String> results) {
        for (int i = 0; i < paramsList.getLength(); i++) {
            if (paramsList.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Each element here needs a DataType attribute, and each non-List element a Name, or
            // getNamedItem returns null and the dereference throws. A List is not stored itself;
            // its children go into the same map, so <Parameter DataType="List"
            // Name="files"><Parameter DataType="String"
            // Name="f1"><Value>x</Value></Parameter></Parameter> yields only "f1"→"x". A duplicate
            // name keeps the last value.
            if ("List".equals(paramsList.item(i).getAttributes().getNamedItem("DataType")
                    .getNodeValue())) {
                fillParamToMap(paramsList.item(i).getChildNodes(), results);
            } else {
                results.put(paramsList.item(i).getAttributes().getNamedItem("Name").getNodeValue(),
                        getParamValue(paramsList.item(i).getChildNodes()));
            }
        }
    }

    private static String getParamValue(NodeList childNodes) {
        // Returns the text of the first child named exactly Value, or null when there are no
        // children or none of them matches.
        if (null == childNodes || 0 == childNodes.getLength()) {
            return null;
        }
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals(VALUE_NODE_NAME)) {
                return childNodes.item(i).getTextContent();
            }
        }
        return null;
    }

    private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilder docBuilder = docBuilderHolder.get();
        if (null == docBuilder) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets the soapenv-prefixed XPath steps match the envelope
            // elements.
            documentBuilderFactory.setNamespaceAware(true);
            // reject DOCTYPE declarations to prevent external entity resolution
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            docBuilder = documentBuilderFactory.newDocumentBuilder();
            docBuilderHolder.set(docBuilder);
        }

        // Clears state left on this thread's builder by an earlier parse before the builder is
        // reused.
        docBuilder.reset();
        return docBuilder;
    }

    private static XPath getXpath() throws XPathFactoryConfigurationException {

        XPath xpath = xpathHolder.get();
        if (null == xpath) {
            xpath = XPathFactory
                    .newInstance(XPathFactory.DEFAULT_OBJECT_MODEL_URI,
                            "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl",
                            ClassLoader.getSystemClassLoader())
                    .newXPath();
            xpath.setNamespaceContext(new NamespaceContext() {

                @Override
                public String getNamespaceURI(String prefix) {
                    // A prefix with no entry maps to "", meaning no namespace.
                    String namespace = PREFIX_MAP.get(prefix);
                    return null != namespace ? namespace : "";
                }

                @Override
                public String getPrefix(String namespaceURI) {
                    return null;
                }

                @Override
                public Iterator<String> getPrefixes(String namespaceURI) {
                    return null;
                }

            });

            xpathHolder.set(xpath);
        }
        // reset returns the XPath to its newly created state, which drops the namespace context,
        // so the context is saved and set again; without that the soapenv prefix would not
        // resolve.
        NamespaceContext namespaceContext = xpath.getNamespaceContext();
        xpath.reset();
        xpath.setNamespaceContext(namespaceContext);
        return xpath;
    }
}
