package com.ericsson.cms.cis.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class XmlUtil {
	
    private XmlUtil() {
    }

	
	/**
	 * 
	 * Takes in a <a href="http://docs.oracle.com/javase/6/docs/api/org/w3c/dom/Document.html">Document</a> object and converts it to a String.
	 * 
	 * @param document The Document object to be converted to a String.
	 * @return The string representation of the document passed in.
	 * @throws TransformerException
	 */
	public static String getDocumentAsString ( Document document ) throws TransformerException {
		DOMSource domSource = new DOMSource( document );
        StringWriter writer = new StringWriter();
        
        StreamResult result = new StreamResult( writer );
        // A new factory and transformer are made on every call, and a Transformer is not shared
        // between threads. The default identity transform writes an XML declaration.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        
        Transformer transformer = transformerFactory.newTransformer();
        transformer.transform( domSource, result );
        
        return writer.toString();
	}

	/**
	 * 
	 * Takes in a String object and converts it to a <a href="http://docs.oracle.com/javase/6/docs/api/org/w3c/dom/Document.html">Document</a>.
	 * 
	 * @param xml The String to be converted to a <a href="http://docs.oracle.com/javase/6/docs/api/org/w3c/dom/Document.html">Document</a>.
	 * @return The <a href="http://docs.oracle.com/javase/6/docs/api/org/w3c/dom/Document.html">Document</a> representation of the String passed in.
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Document getXmlStringAsDocument(String xml) throws SAXException, IOException, ParserConfigurationException {
		
		// The factory is not namespace aware by default, so getElementsByTagName later matches tag
		// names exactly as written, prefix included.
		DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
		// keep external entities and DTDs from being resolved
		docBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name is Xerces-specific; setFeature throws ParserConfigurationException
		// when the parser in use does not recognise a name.
		docBF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBF.setXIncludeAware(false);
	    DocumentBuilder dBuilder = docBF.newDocumentBuilder();
	    // The string is already characters, so any encoding named in its declaration is ignored. A
	    // null xml throws NullPointerException here, and malformed input throws SAXException.
	    Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
	    return doc;
	}

	/**
	 * Changes only the first element named xmlElement in document order; if no such element
	 * exists, the document is left unchanged.
	 */
	public static void updateXmlAttribute(Document xmlDoc, String xmlElement, String xmlAttribute, String attrNewValue) {
		
		Node queryNode = xmlDoc.getElementsByTagName(xmlElement).item(0);
		
		// make sure there is a query node to modify...
		if ( queryNode != null ) {
			NamedNodeMap queryAttributes = queryNode.getAttributes();
	
			Node queryAttr = queryAttributes.getNamedItem(xmlAttribute);
			if ( queryAttr != null ) {
				queryAttr.setTextContent(attrNewValue);
			}
		}
	}

	public static String reformatXml(String xmlAsString, boolean omitXmlDeclaration, boolean indent) throws SAXException, IOException,
			TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException {
		
		// The input is parsed first, so it must be well-formed XML, and it goes through the same
		// entity and DTD settings.
		Document xmlDoc = getXmlStringAsDocument(xmlAsString);

		Transformer xform = TransformerFactory.newInstance().newTransformer();

		String omit = omitXmlDeclaration ? "yes" : "no";
		String indentStr = indent ? "yes" : "no";
		
		xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omit);
		// Both properties are always set to yes or no, so the output never depends on the
		// transformer's own defaults for them.
		xform.setOutputProperty(OutputKeys.INDENT, indentStr);
		
		// Holds the output; the declaration is present unless omitXmlDeclaration is true.
		StringWriter xmlWithoutDeclaration = new StringWriter();
		xform.transform(new DOMSource(xmlDoc),  new StreamResult(xmlWithoutDeclaration));
	    
	    return xmlWithoutDeclaration.toString();
	}
	

}
