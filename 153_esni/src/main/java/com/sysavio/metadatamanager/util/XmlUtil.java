package com.sysavio.metadatamanager.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

/** XML parsers and transformer factories for the metadata documents. */
public final class XmlUtil {

    private static final ThreadLocal<DocumentBuilder> BUILDERS = new ThreadLocal<DocumentBuilder>();

    private XmlUtil() {
    }

    /**
     * The namespace-aware document builder of the calling thread (builders are not thread-safe),
     * reset for a new use.
     */
    public static DocumentBuilder borrowDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilder builder = BUILDERS.get();
        if (builder == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            builder = factory.newDocumentBuilder();
            BUILDERS.set(builder);
        } else {
            builder.reset();
        }
        return builder;
    }

    /** A transformer factory found through the given class loader. */
    public static TransformerFactory createTransformerFactory(ClassLoader classLoader) {
        return TransformerFactory.newInstance(TransformerFactory.newInstance().getClass().getName(), classLoader);
    }
}
