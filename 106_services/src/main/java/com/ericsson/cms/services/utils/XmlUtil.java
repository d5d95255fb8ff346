/*
 * Parses XML from a request body or a string into DOM documents, and creates Saxon transformer
 * factories. Parsing uses one DocumentBuilder per thread, created on first use and reused by every
 * later parse on that thread, since a DocumentBuilder must not be used by two threads at once.
 */
package com.ericsson.cms.services.utils;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.om.NamePool;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@SuppressWarnings("UnstableApiUsage")
public class XmlUtil {
    /**
     * An unsupported parser setting surfaces as an Error from the first borrowDocumentBuilder()
     * call on the thread.
     */
    private static final ThreadLocal<DocumentBuilder> tlDocBuilder = ThreadLocal.withInitial(() -> {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from untrusted input
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new Error();
        }
    });

    private XmlUtil() {}

    /**
     * Creates a new TransformerFactory backed by the Saxon XSLT compiler.
     *
     * @param classLoader the application classLoader.
     * @return a TransformerFactory instance
     */
    public static TransformerFactory createTransformerFactory(ClassLoader classLoader) {
        // Each factory gets its own NamePool, so name codes are not shared with other Saxon
        // configurations. The warning Saxon gives when a stylesheet declares another XSLT version
        // is turned off.
        TransformerFactory factory = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", classLoader);
        ((TransformerFactoryImpl) factory).getConfiguration().setNamePool(new NamePool());
        factory.setAttribute("http://saxon.sf.net/feature/version-warning", false);
        return factory;
    }

    /**
     * Returns the DocumentBuilder of the current thread
     * @return DocumentBuilder instance
     */
    public static DocumentBuilder borrowDocumentBuilder() {
        // The instance is shared by all callers on this thread, so it must not be handed to
        // another thread.
        return tlDocBuilder.get();
    }

    void cleanDocumentBuilder() {
        tlDocBuilder.remove();
    }

    public static Document getDocument(HttpServletRequest servletRequest) {
        DocumentBuilder docBuilder = borrowDocumentBuilder();
        Document doc;
        try {
            // The body is decoded as UTF-8 whatever the request or the XML declaration says,
            // because the parser is given a character stream. Parsing consumes the request's input
            // stream.
            InputSource inSource = new InputSource(
                    new InputStreamReader(
                            servletRequest.getInputStream(),
                            StandardCharsets.UTF_8
                    )
            );
            doc = docBuilder.parse(inSource);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return doc;
    }

    public static Document getDocument(String servletString) {
        Document doc = null;
        DocumentBuilder docBuilder = borrowDocumentBuilder();

        try {
            // A null string makes StringReader throw inside the try, and an empty string fails to
            // parse; both come out as a RuntimeException.
            InputSource inSource = new InputSource(new StringReader(servletString));
            doc = docBuilder.parse(inSource);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return doc;
    }
}
