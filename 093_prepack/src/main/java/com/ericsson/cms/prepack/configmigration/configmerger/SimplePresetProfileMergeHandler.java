/*
 * Merges several preset profile XML documents into one. It collects the direct children of each
 * document's root, grouped by node name, and builds a new document under a Profiles root with
 * those groups in a fixed order. Files are read in list order, so within one group nodes keep file
 * order and then document order. Children whose names are not in the order list, such as text or
 * comment nodes, are dropped. All files are parsed before anything is written, and the result goes
 * to outputFile through XmlDomWriter.
 */
package com.ericsson.cms.prepack.configmigration.configmerger;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.FileWriterException;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMergeException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class SimplePresetProfileMergeHandler.
 * 
 */
public class SimplePresetProfileMergeHandler extends ConfigMergeHandlerBase {

    private static final Logger LOGGER = Logger.getLogger(SimplePresetProfileMergeHandler.class);

    private static final String presetProfileRootNodeName = "Profiles";

    /**
     * The position in this array fixes the output order regardless of input order. Example: a file
     * holding Profile then DeviceSettings yields DeviceSettings first.
     */
    private static final String[] nodeOrders = { "DeviceSettings", "FieldMappings", "ReportSettings",
                                                "EncryptionParameterMappings", "Profile" };

    @Override
    public void mergeFiles(List<File> files, String outputFile) throws ConfigMergeException {
        // Load all the files in to memory
        Map<String, List<Node>> nodeMapByElementName = new HashMap<String, List<Node>>();
        // A file that fails to load aborts the merge before the writer runs, so outputFile is not
        // written.
        for (File file : files) {
            Document domDoc = loadDomObjectForFile(file);
            putNodesToMapByNodeName(nodeMapByElementName, domDoc);
        }

        // merge the map content into a new document
        Document mergedDocument = generateMergedDocumentByNodeMap(nodeMapByElementName);

        // write the file back.
        try {
            new XmlDomWriter().writeToFile(mergedDocument, outputFile);
        } catch (FileWriterException e) {
            // The writer's exception is kept as the cause.
            throw new ConfigMergeException("Error writing mergedDocument to File: " + outputFile, e);
        }

    }

    private Document generateMergedDocumentByNodeMap(Map<String, List<Node>> nodeMapByElementName)
            throws ConfigMergeException {
        Document mergedDocument = createMergedDocument();
        Element rootNode = mergedDocument.createElement(presetProfileRootNodeName);
        mergedDocument.appendChild(rootNode);

        for (String nodeNameByOrder : nodeOrders) {
            // Names absent from every input are skipped, so the output holds only the groups that
            // actually occurred.
            if (nodeMapByElementName.get(nodeNameByOrder) != null) {
                for (Node eachNode : nodeMapByElementName.get(nodeNameByOrder)) {
                    // A deep import is required because the collected nodes belong to their source
                    // documents. Appending them directly to another document is rejected by DOM.
                    Node importedNode = mergedDocument.importNode(eachNode, true);
                    rootNode.appendChild(importedNode);
                }
            }

        }
        return mergedDocument;
    }

    private Document loadDomObjectForFile(final File file) throws ConfigMergeException {
        Document domDoc;
        try {
            // An anonymous XMLDomLoader supplies this file through getFile, and getObject yields
            // its Document.
            domDoc = new XMLDomLoader() {
                protected File getFile() {
                    return file;
                }
            }.getObject();
        } catch (ObjectLoadingException e) {
            // The failing file is logged here because the wrapped exception carries only the
            // loader's cause.
            LOGGER.error("Error Loading Dom Object for file: " + file);
            throw new ConfigMergeException(e);
        }
        return domDoc;
    }

    private void putNodesToMapByNodeName(Map<String, List<Node>> nodeMapByElementName, Document domDoc) {
        Element rootElement = domDoc.getDocumentElement();
        NodeList childNodes = rootElement.getChildNodes();
        // Every child node is keyed by getNodeName, including whitespace text nodes keyed as
        // "#text". Those keys never match the order list, so such nodes vanish from the output.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            String nodeName = node.getNodeName();
            if (!nodeMapByElementName.containsKey(nodeName)) {
                nodeMapByElementName.put(nodeName, new ArrayList<Node>());
            }
            nodeMapByElementName.get(nodeName).add(node);
        }

    }

    /**
     * The empty document comes from DOMUtils and receives the Profiles root and the imported
     * nodes.
     */
    private Document createMergedDocument() throws ConfigMergeException {
        return DOMUtils.createEmptyDomforFile();
    }

}
