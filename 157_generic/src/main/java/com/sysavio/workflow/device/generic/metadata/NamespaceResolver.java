/*
 * Every lookup goes to the DOM Document held since construction, so prefixes resolve as that
 * document declares them when the XPath is evaluated.
 */
package com.sysavio.workflow.device.generic.metadata;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Document;

/**
 * Resolves the namespace prefixes of an XPath expression by the namespaces a metadata document
 * declares (the unprefixed names by its default namespace).
 */
public class NamespaceResolver implements NamespaceContext {

    private final Document document;

    public NamespaceResolver(Document document) {
        this.document = document;
    }

    @Override
    public String getNamespaceURI(String prefix) {
        // The empty prefix stands for the default namespace, which DOM looks up with a null
        // prefix.
        String uri = XMLConstants.DEFAULT_NS_PREFIX.equals(prefix) ? document.lookupNamespaceURI(null)
                : document.lookupNamespaceURI(prefix);
        // An unbound prefix gives XMLConstants.NULL_NS_URI instead of null, as the
        // NamespaceContext contract asks.
        return (uri == null) ? XMLConstants.NULL_NS_URI : uri;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        return document.lookupPrefix(namespaceURI);
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        // At most one prefix is reported: the one lookupPrefix finds, or none at all.
        return (prefix == null) ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
    }
}
