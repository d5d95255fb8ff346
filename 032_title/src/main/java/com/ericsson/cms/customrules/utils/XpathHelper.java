/*
 * Parses one XML file once, with namespaces on, and answers XPath queries against that parsed
 * tree. The constructor parses the file and then walks every element, recording each prefixed
 * namespace declaration in a prefix-to-URI map. getValue builds a fresh XPath for each call, and
 * its namespace context resolves prefixes from that map. The map is filled before any query can
 * run, and nothing writes to it after the constructor.
 */
package com.ericsson.cms.customrules.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads values out of one XML file by XPath. Prefixes in the expressions (such as "dml:" of a D3
 * manifest) are the ones the file itself declares.
 */
public class XpathHelper {

    /**
     * The parsed tree every query runs against; it is never replaced after construction.
     */
    private final Document document;
    /**
     * Maps a prefix to its namespace URI, gathered from the whole document. When the same prefix
     * is declared twice with different URIs, the declaration visited last in document order wins:
     * xmlns:a on the root and again on a child leaves the child's URI.
     */
    private final Map<String, String> namespaces = new HashMap<String, String>();

    /** A file that cannot be read or parsed fails with an unchecked IllegalArgumentException. */
    public XpathHelper(String filePath) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, attributes carry no prefix or local name. collectNamespaces
        // would then find no declarations, and prefixed XPath steps would match nothing.
        factory.setNamespaceAware(true);
        try {
            document = factory.newDocumentBuilder().parse(new File(filePath));
        } catch (Exception e) {
            // Wrapping keeps both the path and the original cause, and parser setup errors are
            // caught here too.
            throw new IllegalArgumentException("Cannot read XML file " + filePath + ": " + e.getMessage(), e);
        }
        // Declarations may sit on any element, not only the root, so the whole tree is walked.
        collectNamespaces(document.getDocumentElement());
    }

    /**
     * Works depth-first, reading an element's own attributes before descending into its children.
     */
    private void collectNamespaces(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            // Only prefixed declarations such as xmlns:a count. A default xmlns declaration has no
            // prefix and is skipped, so unprefixed names in expressions match elements in no
            // namespace.
            if ("xmlns".equals(attr.getPrefix())) {
                namespaces.put(attr.getLocalName(), attr.getValue());
            }
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text, comment and other non-element children are skipped, since only elements carry
            // declarations.
            if (children.item(i) instanceof Element) {
                collectNamespaces((Element) children.item(i));
            }
        }
    }

    /** The text of every node the expression selects, in document order. */
    public List<String> getValue(String xpathExpression) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            @Override
            public String getNamespaceURI(String prefix) {
                // Reads the shared map at evaluation time; a prefix the document never declares
                // has no entry in it.
                return namespaces.get(prefix);
            }

            @Override
            public String getPrefix(String namespaceURI) {
                // Prefix resolution during evaluation goes through getNamespaceURI, and these
                // reverse lookups answer null.
                return null;
            }

            @Override
            public Iterator<String> getPrefixes(String namespaceURI) {
                return null;
            }
        });
        NodeList nodes;
        try {
            // Asking for NODESET means an expression yielding a number, string or boolean, such as
            // count(//x), fails here and surfaces as IllegalArgumentException.
            nodes = (NodeList) xpath.evaluate(xpathExpression, document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Bad XPath " + xpathExpression + ": " + e.getMessage(), e);
        }
        // No match gives an empty list, not null.
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // For an element this is the concatenated text of all its descendants; for an
            // attribute it is the attribute's value. For example, //a:item/@id gives one string
            // per matching id attribute.
            values.add(node.getTextContent());
        }
        return values;
    }
}
