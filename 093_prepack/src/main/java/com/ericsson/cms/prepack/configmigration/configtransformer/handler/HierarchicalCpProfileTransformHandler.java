/*
 * Rebuilds a CpProfile DOM into a nested form. The root element is recreated by name only, and
 * every top-level child other than "Asset" is deep-copied as is. Asset elements are bucketed by a
 * standardized, dotted form of their name attribute. For each of five fixed asset types, the
 * matching asset's children go into a new element named after the type. Under its Combine,
 * Transcode, Encrypt and ImageProcess nodes the code then recursively nests GeneratedAsset
 * elements for assets named by extending the dotted path. Assets never reached by that path are
 * not copied to the output.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transform CpProfile to be hierarchical structure, grouping Asset records under their Asset Types
 */
public class HierarchicalCpProfileTransformHandler
        extends ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {

    /**
     * Array order fixes the order of the type elements in the output; lookups use the lowercase
     * forms such as "movie".
     */
    private static final String[] assetTypes = new String[] { "Movie", "Preview", "Encrypted", "Poster", "Boxcover" };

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
        Document newDoc = DOMUtils.createEmptyDomforFile();
        // Children are read from the source document, so building the new root does not affect
        // this list.
        NodeList allNodes = domDoc.getDocumentElement().getChildNodes();
        Element root = copyRoot(domDoc, newDoc);

        Map<String, List<Node>> assetElementMap = new HashMap<String, List<Node>>();
        for (int i = 0; i < allNodes.getLength(); i++) {
            // Only element children are kept; top-level text and comments are dropped.
            if (allNodes.item(i) instanceof Element) {
                Element childElement = (Element) allNodes.item(i);
                if (!childElement.getNodeName().equals("Asset")) {
                    copyNode(newDoc, childElement, root);
                } else {
                    // Keys become lowercase-led dotted paths such as "preview.combiner", which the
                    // recursive lookups rebuild piece by piece.
                    String standardName = standardizeAssetName(childElement.getAttribute("name"));
                    if (!assetElementMap.containsKey(standardName)) {
                        assetElementMap.put(standardName, new ArrayList<Node>());
                    }
                    assetElementMap.get(standardName).add(childElement);
                }
            }
        }

        restructAssetsToHierarchial(newDoc, root, assetElementMap);

        return newDoc;

    }

    /**
     * All record names should start with a valid AssetType prefix. Otherwise, add "movie." as prefix to it
     */
    private String standardizeAssetName(String assetName) {
        // Only ".COMBINER" is case-normalized; all other comparisons are case-sensitive.
        assetName = assetName.replace(".COMBINER", ".combiner");
        for (String assetType : assetTypes) {
            // "poster" and "poster.thumb" are kept, "trailer" becomes "movie.trailer", and "Movie"
            // becomes "movie.Movie" because it is compared only against lowercase type names.
            if (assetName.equals(assetType.toLowerCase()) || assetName.startsWith(assetType.toLowerCase() + ".")) {
                return assetName;
            }
        }

        return "movie." + assetName;
    }

    private void restructAssetsToHierarchial(Document newDoc, Element newDocRoot, Map<String, List<Node>> assetElementMap)
            throws ConfigMigrationException {

        for (String assetType : assetTypes) {
            // If several top-level assets share a type name, only the first one's children are
            // copied here, whereas generated assets merge every asset in their list.
            List<Node> originAssetNode = assetElementMap.get(assetType.toLowerCase());
            if (originAssetNode != null) {
                Node originAssetNodeInNewDoc = copyChildNodesToNewNode(newDoc, originAssetNode.get(0), newDocRoot, assetType);
                findAndAppendGeneratedAsset(newDoc, originAssetNodeInNewDoc, assetElementMap, assetType.toLowerCase());
            }
        }

    }

    private void findAndAppendGeneratedAsset(Document newDoc, Node parentNodeInNewDoc, Map<String, List<Node>> assetElementMap,
            String prefix)
            throws ConfigMigrationException {

        // Check Combiner
        Node combineNode = DOMUtils.getUniqueNodeforXpath(parentNodeInNewDoc, "Combine");
        if (combineNode != null) {
            String childNodeIndicator = "combiner";
            Node generatedNodeInNewDoc = findAndAppendGeneratedAssetForSpecificType(newDoc, combineNode, assetElementMap, prefix,
                    childNodeIndicator);
            if (generatedNodeInNewDoc != null) {
                // The prefix grows by one segment per level, for example "movie" to
                // "movie.combiner", so depth is bounded by the longest asset name.
                findAndAppendGeneratedAsset(newDoc, generatedNodeInNewDoc, assetElementMap, prefix + "." + childNodeIndicator);
            }
        }

        // Check Transcode
        NodeList transcodeNodes = DOMUtils.getNodeListforXpath(parentNodeInNewDoc, "Transcode/TranscodeProfile");
        for (int i = 0; i < transcodeNodes.getLength(); i++) {
            Element transcodeNode = (Element) transcodeNodes.item(i);
            // The profile's name attribute becomes the path segment: TranscodeProfile name="hd"
            // under "movie" looks up "movie.hd".
            String childNodeIndicator = DOMUtils.getNodeValueByXpath(transcodeNode, "@name");
            Node generatedNodeInNewDoc = findAndAppendGeneratedAssetForSpecificType(newDoc, transcodeNode, assetElementMap, prefix,
                    childNodeIndicator);
            if (generatedNodeInNewDoc != null) {
                findAndAppendGeneratedAsset(newDoc, generatedNodeInNewDoc, assetElementMap, prefix + "." + childNodeIndicator);
            }
        }

        // Check Encrypt
        Node encryptionNode = DOMUtils.getUniqueNodeforXpath(parentNodeInNewDoc, "Encrypt");
        if (encryptionNode != null) {
            // Encryption uses the fixed segment "encryptionAsset" rather than an attribute.
            String childNodeIndicator = "encryptionAsset";
            Node generatedNodeInNewDoc = findAndAppendGeneratedAssetForSpecificType(newDoc, encryptionNode, assetElementMap, prefix,
                    childNodeIndicator);
            if (generatedNodeInNewDoc != null) {
                findAndAppendGeneratedAsset(newDoc, generatedNodeInNewDoc, assetElementMap, prefix + "." + childNodeIndicator);
            }
        }

        // Check ImageProcess
        NodeList imageProcessingNodes = DOMUtils.getNodeListforXpath(parentNodeInNewDoc, "ImageProcess/ImageProcessProfile");
        for (int i = 0; i < imageProcessingNodes.getLength(); i++) {
            Element imageProcessingNode = (Element) imageProcessingNodes.item(i);
            String childNodeIndicator = DOMUtils.getNodeValueByXpath(imageProcessingNode, "@name");
            Node generatedNodeInNewDoc = findAndAppendGeneratedAssetForSpecificType(newDoc, imageProcessingNode, assetElementMap, prefix,
                    childNodeIndicator);
            if (generatedNodeInNewDoc != null) {
                findAndAppendGeneratedAsset(newDoc, generatedNodeInNewDoc, assetElementMap, prefix + "." + childNodeIndicator);
            }
        }
    }

    private Node findAndAppendGeneratedAssetForSpecificType(Document newDoc, Node parentNodeInNewDoc,
            Map<String, List<Node>> assetElementMap,
            String prefix, String childNodeIndicator) {
        // Every asset with that standardized name is merged into one GeneratedAsset.
        List<Node> possibleGeneratedNode = assetElementMap.get(prefix + "." + childNodeIndicator);
        if (possibleGeneratedNode != null) {
            // The GeneratedAsset goes inside the Combine, Encrypt or profile node itself, not
            // beside it.
            return copyChildNodesToNewNode(newDoc, possibleGeneratedNode, parentNodeInNewDoc, "GeneratedAsset");
        }

        return null;
    }

    private Element copyRoot(Document originDoc, Document toDoc) {
        // Only the element name is carried over; the source root's attributes and namespace are
        // not copied.
        Element root = toDoc.createElement(originDoc.getDocumentElement().getNodeName());
        toDoc.appendChild(root);
        return root;
    }

    private Node copyNode(Document toDoc, Node fromNode, Node parent) {
        // Deep import is needed because DOM nodes cannot be appended to a different document.
        Node newNode = toDoc.importNode(fromNode, true);
        parent.appendChild(newNode);
        return newNode;
    }

    private Node copyChildNodesToNewNode(Document toDoc, Node fromNode, Node appendToNode, String newNodeName) {
        return copyChildNodesToNewNode(toDoc, Arrays.asList(fromNode), appendToNode, newNodeName);
    }

    private Node copyChildNodesToNewNode(Document toDoc, List<Node> fromNodes, Node appendToNode, String newNodeName) {
        Element newNode = toDoc.createElement(newNodeName);
        // The new element is attached first and filled afterwards; the returned node is where
        // nested GeneratedAssets attach.
        appendToNode.appendChild(newNode);

        for (Node fromNode : fromNodes) {
            NodeList allNodes = fromNode.getChildNodes();
            for (int i = 0; i < allNodes.getLength(); i++) {
                // Only element children are imported; the source asset's own attributes, such as
                // name, and its text nodes are left behind.
                if (allNodes.item(i) instanceof Element) {
                    newNode.appendChild(toDoc.importNode(allNodes.item(i), true));
                }
            }
        }
        return newNode;
    }

}
