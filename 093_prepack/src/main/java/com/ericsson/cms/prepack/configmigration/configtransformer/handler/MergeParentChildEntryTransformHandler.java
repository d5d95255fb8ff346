/*
 * Loads an XML document and inlines referenced entries into their referrers. For each element
 * matched by the parentEntryRefElement XPath, it finds the first childEntry element whose
 * identifier attribute equals the reference's name attribute. Deep clones of that entry's element
 * children are appended to the reference's parent, and the reference is removed. Once all
 * references are processed, every matched child entry is removed, along with a preceding comment
 * or whitespace node. The input document itself is modified and returned for writing. All three
 * XPath settings must be set before transform.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Merge given entry to nodes refers to it
 */
public class MergeParentChildEntryTransformHandler
        extends ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {

    /**
     * XPath selecting reference elements; each match is cast to Element and keyed by its name
     * attribute.
     */
    private String parentEntryRefElement;

    private String childEntry;
    private String childEntryIdentifier;

    @Override
    protected XMLDomLoader createFileLoader(final File fromFile) {
        return new XMLDomLoader() {
            @Override
            protected File getFile() {
                return fromFile;
            }
        };
    }

    @Override
    protected XmlDomWriter createFileWriter() {
        return new XmlDomWriter();
    }

    @Override
    protected Document tranfromFromObjectToObject(Document domDoc)
            throws ConfigMigrationException {

        // Caches by reference name, so a child shared by many references is looked up once and
        // removed once.
        Map<String, Node> childEntryMap = new HashMap<String, Node>();
        NodeList nodeList = DOMUtils.getNodeListforXpath(domDoc, parentEntryRefElement);
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element refElement = (Element) nodeList.item(i);
                String refName = refElement.getAttribute("name");
                // A name with no matching child is never cached, so it is queried again on each
                // occurrence and its reference is left in place.
                if (!childEntryMap.containsKey(refName)) {
                    NodeList childEntryNodes = DOMUtils.getNodeListforXpath(domDoc,
                            childEntry + "[@" + childEntryIdentifier + "='" + refName + "']");
                    if (childEntryNodes != null && childEntryNodes.getLength() > 0) {
                        // Only the first matching child entry is used.
                        Node childRefNode = childEntryNodes.item(0);
                        childEntryMap.put(refName, childRefNode);

                    }
                }

                if (childEntryMap.containsKey(refName)) {
                    mergeParentWithChild(refElement, childEntryMap.get(refName));
                }
            }
        }

        // Delete all child entries
        for (Node childEntryNode : childEntryMap.values()) {
            // Also removes the node just before the child entry when it is whitespace or a comment.
            removePrecedingWhitespace(childEntryNode);
            // Children are removed only after every reference has been merged, so later references
            // can still clone from them.
            childEntryNode.getParentNode().removeChild(childEntryNode);
        }

        return domDoc;

    }

    /**
     * Clones instead of moving, because one child entry may be merged into several parents.
     */
    private void mergeParentWithChild(Node refElement, Node child) {
        Node parent = refElement.getParentNode();
        NodeList subNodesForChild = child.getChildNodes();
        for (int i = 0; i < subNodesForChild.getLength(); i++) {
            Node subNode = subNodesForChild.item(i);
            if (subNode instanceof Element) {
                // Clones are appended at the end of the parent, not at the reference's former
                // position.
                parent.appendChild(subNode.cloneNode(true));
            }
        }
        // Delete the parent ref
        removePrecedingWhitespace(refElement);
        parent.removeChild(refElement);
    }

    /**
     * Removes at most one node: in "<!--c-->", newline, "<Ref/>", only the whitespace text before
     * Ref goes and the comment stays.
     */
    private static void removePrecedingWhitespace(Node node) {
        Node previous = node.getPreviousSibling();
        if (previous != null && (previous.getNodeType() == Node.COMMENT_NODE
                || (previous.getNodeType() == Node.TEXT_NODE && previous.getNodeValue().trim().length() == 0))) {
            previous.getParentNode().removeChild(previous);
        }
    }

    public String getChildEntry() {
        return childEntry;
    }

    public void setChildEntry(String childEntry) {
        this.childEntry = childEntry;
    }

    public String getChildEntryIdentifier() {
        return childEntryIdentifier;
    }

    public void setChildEntryIdentifier(String childEntryIdentifier) {
        this.childEntryIdentifier = childEntryIdentifier;
    }

    public String getParentEntryRefElement() {
        return parentEntryRefElement;
    }

    public void setParentEntryRefElement(String parentEntryRefElement) {
        this.parentEntryRefElement = parentEntryRefElement;
    }

}
