/*
 * Shared constants and helpers for the WPCL XML protocol. The device request template is loaded
 * from the classpath and filled with a request ID and escaped parameter elements, and SOAP replies
 * are parsed back into a name-to-value map. Parsing uses a namespace-aware DocumentBuilder and an
 * XPath, each cached per thread and reset before every use. The XPath resolves the soapenv, xsd
 * and xsi prefixes from PREFIX_MAP. The URL defaults come from system properties read once, when
 * the class loads.
 */
package com.ericsson.cms.service.api.util;

import com.ericsson.cms.service.api.exception.RequestException;

import java.io.IOException;
import java.io.InputStream;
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

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ApiUtil {

    public static final String GET_METHOD = "GET";
    public static final String POST_METHOD = "POST";
    public static final String PUT_METHOD = "PUT";
    /**
     * Read once at class load, so setting the property later has no effect on these constants.
     */
    public static final String DEFAULT_APP_URL = System.getProperty("cms.api.app.url", "http://localhost:8080");
    public static final String APP_PUB_URL = System.getProperty("cms.api.external.app.url", "http://localhost:8080");
    public static final String DEFAULT_CT_URL = System.getProperty("cms.api.ct.url", "https://localhost:8444");
    public static final String PATH_DELEMITER = "/";
    public static final String ACCESS_TOKEN_NAME = "access_token";
    public static final String SETTINGS_PATH = "cms/services/settings";
    public static final String DEVICE_PATH = "cms/resource/services";
    public static final String FM_MESSAGE_PATH = "filemanager/services/FileSubsystemWebservice";
    public static final String IM_MESSAGE_PATH = "imagemagick/services/ImageMagickWebService";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String JSON_MIME_TYPE = "application/json";
    public static final String XML_MIME_TYPE = "application/xml";
    public static final String ACCEPT = "Accept";
    public static final String DEVICE_REQUEST_TEMPLATE = "device_template.xml";
    public static final String PARAMETER_TEMPLATE =
            "<Parameter DataType=\"String\" Name=\"{name}\"><Value>{value}</Value></Parameter>";
    private static final String SOAPENV_PREFIX = "soapenv";
    private static final String SOAPENV_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSD_PREFIX = "xsd";
    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    private static final String XSI_PREFIX = "xsi";
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String VALUE_NODE_NAME = "Value";
    private static final Map<String, String> PREFIX_MAP = new HashMap<>();
    private static ThreadLocal<DocumentBuilder> docBuilderHolder = new ThreadLocal<>();
    private static ThreadLocal<XPath> xpathHolder = new ThreadLocal<>();
    private static final String PARAMETER_XPATH =
            "/soapenv:Envelope/soapenv:Body/WFSMessage/MessageBody/ParameterList/Parameter";
    private static final String TYPE_XPATH = "/soapenv:Envelope/soapenv:Body/WFSMessage/@Type";
    /**
     * Loaded while the class initializes, so an I/O failure here makes ApiUtil unusable as a whole
     * rather than failing a single request.
     */
    public static final String DEVICE_TEMPLATE = getTemplate(ApiUtil.DEVICE_REQUEST_TEMPLATE);
    /**
     * Regex forms of {UID} and {parameters}, because replaceFirst treats its first argument as a
     * pattern.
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

    /**
     * get the template.
     *
     * @param templateName
     *          the name of the template.
     * @return the template text.
     */
    public static String getTemplate(String templateName) {
        // Templates come from the /template/ folder on the classpath and are read as UTF-8;
        // try-with-resources closes the stream.
        try (InputStream in = ApiUtil.class.getResourceAsStream("/template/" + templateName)) {
            return IOUtils.toString(in, "utf-8");
        } catch (IOException e) {
            throw new RequestException("fail to get the template " + templateName, e);
        }
    }

    /**
     * build the device request payload.
     *
     * @param uID
     *          the request ID.
     * @param parameters
     *          the parameters
     * @return the new request payload.
     */
    public static String getDeviceRequestPayload(String uID, Map<String, String> parameters) {
        return getWPCLRequestPayload(DEVICE_TEMPLATE, uID, parameters);
    }

    /**
     * Only the first {UID} and the first {parameters} in the template are replaced. Each entry
     * becomes one Parameter element, in the map's iteration order, joined by the platform line
     * separator; a null map leaves the placeholder empty. Key size with value a<b gives <Parameter
     * DataType="String" Name="size"><Value>a&lt;b</Value></Parameter>.
     */
    public static String getWPCLRequestPayload(String template, String uID, Map<String, String> parameters) {
        List<String> paramList = new ArrayList<>();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // quote the replacements so that '$' and '\' are inserted literally
                paramList.add(PARAMETER_TEMPLATE.replaceFirst("\\{name\\}",
                        Matcher.quoteReplacement(StringEscapeUtils.escapeXml(entry.getKey())))
                        .replaceFirst("\\{value\\}",
                                Matcher.quoteReplacement(StringEscapeUtils.escapeXml(entry.getValue()))));
            }
        }
        String params = StringUtils.join(paramList, System.lineSeparator());
        return template.replaceFirst(UID_PLACE_HOLDER, Matcher.quoteReplacement(uID))
                .replaceFirst(PARAMETERS_PLACE_HOLDER, Matcher.quoteReplacement(params));
    }

    /**
     * parse the xml response body and return the parameters.
     *
     * @param body
     *          the response body.
     * @return the WPCL response parameters.
     */
    public static Map<String, String> parseWPCLResponse(String body) {
        // Each Parameter's Name attribute maps to the text of its first Value child, so a repeated
        // name keeps the last value. The WFSMessage Type attribute is stored last under ackType,
        // replacing any parameter of that name, and is the empty string when absent.
        Map<String, String> results = new HashMap<>();
        try {
            Document doc = getDocumentBuilder().parse(IOUtils.toInputStream(body, "utf-8"));
            // The unprefixed steps in this path match only elements in no namespace, while soapenv
            // resolves through the namespace context.
            NodeList paramsList = (NodeList) getXpath().compile(PARAMETER_XPATH).evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < paramsList.getLength(); i++) {
                results.put(paramsList.item(i).getAttributes().getNamedItem("Name").getNodeValue(),
                        getParamValue(paramsList.item(i).getChildNodes()));
            }
            String type = (String) getXpath().compile(TYPE_XPATH).evaluate(doc, XPathConstants.STRING);
            results.put(ACK_TYPE, type);
            return results;
        } catch (Exception e) {
            // Any failure, from malformed XML to a Parameter lacking a Name attribute, becomes a
            // RequestException that includes the whole body.
            throw new RequestException(" fail to parse the response body " + body, e);
        }
    }

    /**
     * Returns the text of the first child whose node name is exactly Value, or null when there are
     * no children or none matches; a prefixed name such as x:Value does not match.
     */
    private static String getParamValue(NodeList childNodes) {
        if (childNodes == null || childNodes.getLength() == 0) {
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
        // DocumentBuilder is not thread-safe, so each thread gets its own, and reset() returns it
        // to its configured state before every parse.
        DocumentBuilder docBuilder = docBuilderHolder.get();
        if (docBuilder == null) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for the soapenv-prefixed XPath steps to match.
            documentBuilderFactory.setNamespaceAware(true);
            // reject DOCTYPE declarations to prevent external entity resolution
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            documentBuilderFactory.setExpandEntityReferences(false);
            docBuilder = documentBuilderFactory.newDocumentBuilder();
            docBuilderHolder.set(docBuilder);
        }
        docBuilder.reset();
        return docBuilder;
    }

    private static XPath getXpath() {
        // Cached per thread like the document builder. reset() also drops the namespace context,
        // so the context is read first and set again afterwards; without that, the soapenv prefix
        // would no longer resolve.
        XPath xpath = xpathHolder.get();
        if (xpath == null) {
            xpath = XPathFactory.newInstance().newXPath();
            xpath.setNamespaceContext(new NamespaceContext() {
                @Override
                public String getNamespaceURI(String prefix) {
                    String namespace = PREFIX_MAP.get(prefix);
                    // An unknown prefix maps to the empty string, meaning no namespace, which is
                    // what the NamespaceContext contract asks for instead of null.
                    return namespace != null ? namespace : "";
                }

                @Override
                public String getPrefix(String namespaceURI) {
                    return null;
                }

                @SuppressWarnings("rawtypes")
                @Override
                public Iterator getPrefixes(String namespaceURI) {
                    return null;
                }
            });
            xpathHolder.set(xpath);
        }
        NamespaceContext namespaceContext = xpath.getNamespaceContext();
        xpath.reset();
        xpath.setNamespaceContext(namespaceContext);
        return xpath;
    }

}
