/*
 * Converts between DOM documents and XML. parseXmlString reads text into a namespace-aware
 * document. toString and saveXMLDocument both go through write, so text and files get the same
 * UTF-8, indented output. A parse failure comes out as IllegalArgumentException and a write
 * failure as IllegalStateException, each keeping its cause.
 */
package com.ericsson.cms.devices.webservices.utils;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** XML text and file helpers of the web-service handlers. */
public final class XmlUtils {

    private XmlUtils() {
    }

    /** The document as XML text. */
    public static String toString(Document document) {
        StringWriter out = new StringWriter();
        // A StringWriter holds characters, so the UTF-8 setting only shows up in the XML
        // declaration of the returned text.
        write(document, new StreamResult(out));
        return out.toString();
    }

    /** A namespace-aware document parsed from XML text. */
    public static Document parseXmlString(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, prefixed elements would keep their qualified names and
            // get no namespace URI.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse the XML: " + e.getMessage(), e);
        }
    }

    /** Writes the document to the file, indented, in UTF-8. */
    public static void saveXMLDocument(Document document, File file) {
        write(document, new StreamResult(file));
    }

    private static void write(Document document, StreamResult result) {
        try {
            // A new identity Transformer is made on each call; transformer instances are not
            // thread-safe, so none is shared.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), result);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to write the XML document: " + e.getMessage(), e);
        }
    }
}
