/*
 * Decides whether two DOM trees are equal by recursing through elements. Elements match when their
 * tag names, their attributes in any order, and their element children match; text is compared
 * only on elements with no element children. Children are paired by tag name and position among
 * same-named siblings, so the order of differently named children does not matter. One identifier
 * may exclude an attribute ("@name") or a child element (its tag name), but only for the elements
 * passed to the call, since every recursive call passes null.
 */
package com.ericsson.cms.prepack.common.util.dom;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomNodeComparator {
    
    private static final Logger LOGGER = Logger.getLogger(DOMUtils.class);

    public static boolean compareNodes(Node node1, Node node2) {
        // By default a "name" attribute on the two top elements may differ in value but must be
        // present on both.
        return compareNodes(node1, node2, "@name");
    }

    public static boolean compareNodes(Node node1, Node node2, String identifierToIgnore) {
        LOGGER.debug("Start to compare node1: " + node1 + " with node2: " + node2);
        // Both nodes must be non-null; equal node types make the paired casts below hold.
        if (node1.getNodeType() != node2.getNodeType()) {
            LOGGER.debug("Different types of nodes: " + node1 + " " + node2);
            return false;
        }
        if (node1 instanceof Document) {
            Document document1 = (Document) node1;
            Document document2 = (Document) node2;
            // The identifier is dropped, so comparing two documents ignores nothing, not even the
            // default "@name".
            return compareNodes(document1.getDocumentElement(), document2.getDocumentElement(), null);
        } else if (node1 instanceof Element) {
            Element element1 = (Element) node1;
            Element element2 = (Element) node2;
            if (!element1.getTagName().equals(element2.getTagName())) {
                LOGGER.debug("Element names do not match: " + element1.getLocalName() + " " + element2.getLocalName());
                return false;
            }
            String elementName = element1.getTagName();
            // First, check the attributes.
            NamedNodeMap attributes1 = element1.getAttributes();
            NamedNodeMap attributes2 = element2.getAttributes();
            if (attributes1.getLength() != attributes2.getLength()) {
                LOGGER.debug(elementName + ": Number of attributes do not match up: " + attributes1.getLength() + " "
                    + attributes2.getLength());
                return false;
            }
                
            for (int i = 0; i < attributes1.getLength(); i++) {
                Attr attr1 = (Attr) attributes1.item(i);
                Attr attr2 = null;
                // Looked up by name, since attribute order in a NamedNodeMap is not meaningful;
                // equal counts plus every name being found means both elements hold the same
                // attribute names.
                attr2 = (Attr) attributes2.getNamedItem(attr1.getName());
                // An ignored attribute must still exist on both elements; e.g. with "@id" only the
                // values of id are skipped.
                if (attr2 == null) {
                    LOGGER.debug(elementName + ": No attribute found:" + attr1);
                    return false;
                } else if (!isAttributeToIgnore(identifierToIgnore, attr1.getName())
                        && !attr1.getValue().equals(attr2.getValue())) {
                    LOGGER.debug(elementName + ": Attribute values do not match: " + attr1.getValue() + " " + attr2.getValue());
                    return false;
                }
            }
            // Second, check the children.
            Map<String, Node> childNodeMap1 = getChildNodeMapWithoutTextNodes(element1);
            Map<String, Node> childNodeMap2 = getChildNodeMapWithoutTextNodes(element2);
            if (childNodeMap1.size() != childNodeMap2.size()) {
                LOGGER.debug(elementName + ": Number of children do not match up: " + childNodeMap1.size() + " "
                    + childNodeMap2.size());
                return false;
            } else if (childNodeMap1.size() > 0) {
                for (Map.Entry<String, Node> nodeEntryFromMap1 : childNodeMap1.entrySet()) {
                    Node nodeFromMap2 = childNodeMap2.get(nodeEntryFromMap1.getKey());
                    // Equal sizes can still hide different keys, e.g. children {a, b} against {a,
                    // a[2]}; an ignored child must also be present, only its subtree is not
                    // compared.
                    if (nodeFromMap2 == null) {
                        LOGGER.debug(elementName + ": No child found:" + nodeEntryFromMap1.getKey());
                        return false;
                    } else if (!isNodeToIgnore(identifierToIgnore, nodeEntryFromMap1.getValue().getNodeName())
                            && !compareNodes(nodeEntryFromMap1.getValue(), nodeFromMap2, null)) {
                        LOGGER.debug(elementName + ": Child nodes do not match: " + nodeEntryFromMap1.getValue() + " "
                            + nodeFromMap2);
                        return false;
                    }
                }
            } else if (!element1.getTextContent().equals(element2.getTextContent())) {
                LOGGER.debug(elementName + ": Text content do not match: " + element1.getTextContent() + " " + element2.getTextContent());
                return false;
            }
        }
        // Also reached for same-type nodes that are neither documents nor elements, such as two
        // text nodes, whose content is not examined.
        return true;
    }

    private static boolean isAttributeToIgnore(String identifierToIgnore, String attrName) {
        // A leading "@" marks an attribute name, e.g. "@name" ignores attribute "name"; null or an
        // identifier without "@" ignores no attribute.
        if (identifierToIgnore != null && identifierToIgnore.startsWith("@")) {
            return attrName.equals(identifierToIgnore.substring(1));
        }
        return false;
    }

    private static boolean isNodeToIgnore(String identifierToIgnore, String nodeName) {
        // An identifier without "@" names a child element tag to skip.
        if (identifierToIgnore != null && !identifierToIgnore.startsWith("@")) {
            return nodeName.equals(identifierToIgnore);
        }
        return false;
    }

    /**
     * Sibling elements sharing a tag name are kept apart by their position, e.g. "a", "a[2]".
     */
    private static Map<String, Node> getChildNodeMapWithoutTextNodes(Node parentNode) {
            Map<String, Node> nodeMap = new HashMap<String, Node>();
            NodeList nodeList = parentNode.getChildNodes();
            for(int i=0;i<nodeList.getLength();i++) {
                    Node node = nodeList.item(i);
                    if(node instanceof Element) {
                            String tagName = ((Element) node).getTagName();
                            String key = tagName;
                            // Tries "x", then "x[2]", "x[3]" until a key is free, so the third "x"
                            // sibling gets "x[3]".
                            for (int n = 2; nodeMap.containsKey(key); n++) {
                                    key = tagName + "[" + n + "]";
                            }
                            nodeMap.put(key, node);
                    }
            }
            return nodeMap;
    }
}
