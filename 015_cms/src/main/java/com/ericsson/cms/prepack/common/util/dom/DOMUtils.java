package com.ericsson.cms.prepack.common.util.dom;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provide unified utilities for DOM operations.
 */
public class DOMUtils{
    /**
     * Fully qualified class name of the Saxon factory; the no-argument and single-argument
     * createTransformer overloads load it through this class's loader.
     */
    private static final String SAXON_FACTOTRY = "net.sf.saxon.TransformerFactoryImpl";

    /**
     * Wrapped in TitleWoContextLogger so output goes through the project's context logger.
     */
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(DOMUtils.class));

    private DOMUtils(){
        // utility class
    }

    /**
     * Return an empty Dom Document that can be filled upon of processing.
     *
     * @return DOM document that represents an empty XML.
     * @throws DomOperationException
     *         the DOM operation exception
     */
    public static Document createEmptyDomforFile() throws DomOperationException{
        try{
            // A new factory is built on every call, so callers never share factory state.
            DocumentBuilderFactory dbf = borrowDocumentBuilderFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            return db.newDocument();
        }catch(ParserConfigurationException e){
            throw new DomOperationException("Error create empty Dom document", e);
        }
    }

    /**
     * Return a DOM Document object representing the file.
     *
     * @param file
     *            the file
     * @return DOM document object representing the file
     * @throws DomOperationException
     *             the DOM operation exception
     */
    public static Document createDomforFile(File file) throws DomOperationException{
        try{
            // Get file
            DocumentBuilderFactory dbf = borrowDocumentBuilderFactory();

            // Create Document object
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parses with the feature set from borrowDocumentBuilderFactory, so an external DTD is
            // not loaded and external entities are not expanded.
            Document doc = db.parse(file);
            return doc;
        }catch(ParserConfigurationException e){
            throw new DomOperationException("Error initilizing Document Builder Factory for file: " + file, e);
        }catch(SAXException | IOException e){
            throw new DomOperationException("Error parse file to Dom document Object for file: " + file, e);
        }
    }

    /**
     * Return a DOM Document object representing the xml string.
     *
     * @param xmlString
     *            the xml string
     * @return DOM document object representing the xml string
     * @throws DomOperationException
     *             the DOM operation exception
     */
    public static Document createDomforString(String xmlString) throws DomOperationException{
        try{
            DocumentBuilderFactory dbf = borrowDocumentBuilderFactory();
            // Create Document object
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes() with no argument uses the platform default charset, so non-ASCII content
            // decodes correctly only when the XML's declared encoding matches it.
            InputStream stream = new ByteArrayInputStream(xmlString.getBytes());
            InputSource inputSource = new InputSource(stream);
            Document doc = db.parse(inputSource);
            return doc;
        }catch(ParserConfigurationException e){
            // The whole input string is placed in the message, so a large document makes a large
            // exception message.
            throw new DomOperationException("Error initilizing Document Builder Factory for xml String: " + xmlString,
                    e);
        }catch(SAXException | IOException e){
            throw new DomOperationException("Error parse file to Dom document Object for xml String: " + xmlString, e);
        }
    }

    // Borrow document builder factory, fill out all the needed attributes for security reason.
    /**
     * Borrow document builder factory.
     *
     * @return the document builder factory
     * @throws ParserConfigurationException
     *         the parser configuration exception
     */
    private static DocumentBuilderFactory borrowDocumentBuilderFactory() throws ParserConfigurationException{
        // Every call returns a new factory, so a caller may change its settings without affecting
        // other callers.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        dbf.setNamespaceAware(true);
        // This turns off the namespaces feature even though setNamespaceAware(true) was set just
        // above. The later call decides how prefixed names are parsed.
        dbf.setFeature("http://xml.org/sax/features/namespaces", false);
        dbf.setFeature("http://xml.org/sax/features/validation", false);
        // With DTD loading and external entities turned off, a DOCTYPE that points to an external
        // DTD or entity is not fetched.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return dbf;
    }

    /**
     * Create transformer for the input style sheet using the specified transformer factory.
     *
     * @param xsl
     *            - XSL style sheet.
     * @param transformerFactClassName
     *            - transformer factory class
     * @return transformer with the specified style sheet.
     * @throws DomOperationException
     *             the dom operation exception
     */
    public static Transformer createTransformer(StreamSource xsl, String transformerFactClassName)
            throws DomOperationException{

        try{
            TransformerFactory tFactory;
            // With a null class name, the JAXP lookup chooses the factory, including the system
            // property that convertDomToString sets.
            if(null == transformerFactClassName){
                tFactory = TransformerFactory.newInstance();
            }else{
                tFactory = TransformerFactory.newInstance(transformerFactClassName, DOMUtils.class.getClassLoader());
            }
            // The classpath resolver is installed only when there is a stylesheet, because only a
            // stylesheet can contain xsl:include or xsl:import.
            if(null != xsl){
                tFactory.setURIResolver(new ResourceResolver());
            }
            // With no stylesheet, the result is an identity transformer that copies the source
            // unchanged.
            Transformer transformer = (xsl == null) ? tFactory.newTransformer() : tFactory.newTransformer(xsl);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            // Xalan-specific property for the indent width. An engine that does not recognise it
            // may reject it and throw.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            return transformer;

        }catch(TransformerConfigurationException ex){
            throw new DomOperationException("Error initializing Transformer.", ex);
        }
    }

    /**
     * Creates the transformer.
     *
     * @param xsl
     *            the xsl
     * @return the transformer
     * @throws DomOperationException
     *             the dom operation exception
     */
    public static Transformer createTransformer(StreamSource xsl) throws DomOperationException{
        // Always uses Saxon, which must be on the classpath of this class's loader.
        return createTransformer(xsl, SAXON_FACTOTRY);
    }

    /**
     * Create Transformer without style sheet using saxon transformer factory.
     *
     * @return - the transformer with saxon factory
     * @throws DomOperationException
     *             the dom operation exception
     */
    public static Transformer createTransformer() throws DomOperationException{
        // Identity transformer from Saxon, with the indent and UTF-8 output settings applied.
        return createTransformer(null);
    }

    /**
     * Creates the default transformer.
     *
     * @param xsl
     *            the xsl
     * @return the transformer
     * @throws DomOperationException
     *             the dom operation exception
     */
    public static Transformer createDefaultTransformer(StreamSource xsl) throws DomOperationException{
        // Uses the factory chosen by the JAXP lookup instead of Saxon.
        return createTransformer(xsl, null);
    }

    /**
     * Creates the default transformer.
     *
     * @return the transformer
     * @throws DomOperationException
     *             the dom operation exception
     */
    public static Transformer createDefaultTransformer() throws DomOperationException{
        return createDefaultTransformer(null);
    }

    // QNAme refers to either a NodeSet or Single Value
    private static Object getNodeListforXpath(Node domNode, String xpathPattern, QName qname)
            throws DomOperationException{
        try{
            // This message concatenates the node's toString() even when debug logging is off.
            LOGGER.debug("Evaluating xpath: " + xpathPattern + " for doc: " + domNode);
            // New XPath objects are built on every call, so concurrent callers share no XPath
            // state.
            XPath xPath = XPathFactory.newInstance().newXPath();
            XPathExpression expression = xPath.compile(xpathPattern);
            // The return type depends on qname: a NodeList for NODESET, a String for STRING.
            return expression.evaluate(domNode, qname);
        }catch(XPathExpressionException e){
            throw new DomOperationException("Error evaluating nodes by xpath: " + xpathPattern + "in document: "
                    + domNode, e);
        }
    }

    /**
     * Gets the node list that represents the input xpath pattern from the DOM node.
     *
     * @param domNode
     *            the dom node
     * @param xpathPattern
     *            the xpath pattern
     * @return the node list
     * @throws DomOperationException
     *             the dom operation exception
     */
    public static NodeList getNodeListforXpath(Node domNode, String xpathPattern) throws DomOperationException{
        return (NodeList) getNodeListforXpath(domNode, xpathPattern, XPathConstants.NODESET);
    }

    /**
     * Gets the node that represents the input xpath pattern from the DOM node.
     *
     * @param domNode
     *            the dom node
     * @param xpathPattern
     *            the xpath pattern
     * @return instance of Node from DOM.
     * @throws DomOperationException
     *             the dom operation exception
     */
    public static Node getUniqueNodeforXpath(Node domNode, String xpathPattern) throws DomOperationException{
        NodeList nodeList = getNodeListforXpath(domNode, xpathPattern);
        // getLength() is never negative, so this branch never returns. With no match, item(0)
        // returns null instead.
        if(nodeList.getLength() < 0){
            return null;
        }

        return nodeList.item(0);
    }

    /**
     * Gets the string value of the xpath for a node or document.
     *
     * @param node
     *            the node.
     * @param xpathValue
     *            the xpath value
     * @return the string value by xpath
     * @throws DomOperationException
     *             the dom operation exception
     */
    public static String getNodeValueByXpath(Node node, String xpathValue) throws DomOperationException{
        // Follows XPath string() rules: a node-set gives the text of its first node, and no match
        // gives an empty string.
        return (String) getNodeListforXpath(node, xpathValue, XPathConstants.STRING);
    }

    /**
     * Return list of string values of nodeList by xpath.
     *
     * @param document
     *            the document
     * @param xpath
     *            the xpath
     * @return the node values by xpath
     */
    public static List<String> getNodeValueListByXpath(Document document, String xpath){
        // DomOperationException is unchecked, so a bad expression reaches the caller without a
        // throws clause.
        NodeList nodeList = getNodeListforXpath(document, xpath);
        if(nodeList == null){
            return Collections.emptyList();
        }
        List<String> valueList = new ArrayList<String>();
        for(int j = 0; j < nodeList.getLength(); j++){
            // Each value is the node's whole text content with leading and trailing whitespace
            // trimmed.
            valueList.add((nodeList.item(j)).getTextContent().trim());
        }
        return valueList;
    }

    /**
     * Convert a DOM Document to a String.
     *
     * @param doc
     *            the doc
     * @return the string
     * @throws TransformerException
     *             the transformer exception
     */
    public static String convertDomToString(Document doc) throws TransformerException{
        // Sets a JVM-wide system property, so every later TransformerFactory.newInstance() lookup
        // in the process gets the built-in XSLTC factory, including createDefaultTransformer.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // An empty string allows no protocol, so the serializer fetches no external DTD or
        // stylesheet.
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer transformer = transformerFactory.newTransformer();

        ByteArrayOutputStream docStream = new ByteArrayOutputStream();
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(docStream);
        transformer.transform(source, result);
        // toString() decodes the bytes with the platform default charset.
        return docStream.toString();
    }

    /**
     * Resolver implementation which can be passed to a transformer factory in order to resolve URIs used in the input
     * xsl. If the xsl:include or xsl:import statements refer to resource available on the classpath then this resolver
     * adds support for that.
     */
    public static class ResourceResolver implements URIResolver{

        @Override
        public Source resolve(String href, String base) throws TransformerException{
            try{
                // href is looked up as a classpath resource path and base is ignored. A missing
                // resource gives a null stream here and no exception.
                InputStream is = this.getClass().getClassLoader().getResourceAsStream(href);
                return new StreamSource(is, href);
            }catch(Exception e){
                throw new TransformerException(e);
            }
        }
    }
}
