/*
 * Removes duplicate nodes from an XML file and redirects references to them in other files. Nodes
 * selected by the duplicateUnit XPath are grouped by DuplicateItemFinder. The first node of each
 * group is kept and the rest are removed. A map records each removed node's identifier against the
 * kept node's identifier. For every file of referencingFileConfigType, an
 * UpdateRerencesTransformHandler then reads a backup copy and rewrites the original with that map.
 * The mutated document is returned so the base class writes it.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.dom.DomNodeComparator;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.configfetcher.IConfigFileFetcher;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.filediscardstrategy.IFileDiscardStrategy;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;
import com.ericsson.cms.prepack.configmigration.util.DuplicateItemFinder;
import com.ericsson.cms.prepack.configmigration.util.FileBackupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoveDuplicateEntryTransformHandler
        extends ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {

    private static final Logger LOGGER = Logger.getLogger(RemoveDuplicateEntryTransformHandler.class);

    /**
     * XPath selecting the candidate nodes that are checked for duplicates.
     */
    private String duplicateUnit;
    /**
     * XPath evaluated on each candidate node to read its identifier; it is also what compareNodes
     * is given to decide equality.
     */
    private String duplicateUnitIdentifier;
    private IConfigFileFetcher fileFetcher;

    private ConfigurationType referencingFileConfigType;
    /**
     * XPath applied to each referencing file to select the elements or attributes whose values are
     * identifiers to redirect.
     */
    private String referencingEntry;

    private IFileDiscardStrategy tempFileDiscardStrategy;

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
    protected Document tranfromFromObjectToObject(final Document originalDom) throws ConfigMigrationException {
        NodeList nodeList = DOMUtils.getNodeListforXpath(originalDom, getDuplicateUnit());

        Map<String, String> duplicatedEntryMap = findDuplicateEntries(nodeList);

        updateReferencingFiles(duplicatedEntryMap);

        return originalDom;
    }

    private Map<String, String> findDuplicateEntries(final NodeList nodeList) throws ConfigMigrationException {
        DuplicateItemFinder<Node> finder = new DuplicateItemFinder<Node>() {

            @Override
            protected Comparator<Node> createComparor() {
                return new Comparator<Node>() {

                    @Override
                    public int compare(final Node node1, final Node node2) {
                        // Only the 0 result matters here: equal nodes give 0, and every other pair
                        // gives -1 whatever the argument order, so this comparator expresses
                        // equality, not an ordering.
                        return DomNodeComparator.compareNodes(node1, node2, RemoveDuplicateEntryTransformHandler.this.getDuplicateUnitIdentifier()) ? 0 : -1;
                    }
                };
            }
        };

        List<Node> nodes = new ArrayList<Node>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            nodes.add(node);
        }

        List<List<Node>> duplicateNodeGroups = finder.findAndGroupDuplicateItem(nodes);

        Map<String, String> duplicateEntryMap = new HashMap<String, String>();
        for (List<Node> duplicateNodeGroup : duplicateNodeGroups) {
            // Single-node groups have no duplicate and are left in place.
            if (duplicateNodeGroup.size() > 1) {

                // Worked example: a group whose identifiers read A, B, C keeps A, removes B and C,
                // and adds B→A and C→A to the map.
                Node nodeToKeep = duplicateNodeGroup.get(0);
                String identifierValueForNodeToKeep = DOMUtils.getNodeValueByXpath(nodeToKeep, getDuplicateUnitIdentifier());

                for (int i = 1; i < duplicateNodeGroup.size(); i++) {
                    Node duplicateNode = duplicateNodeGroup.get(i);
                    String identifierValue = DOMUtils.getNodeValueByXpath(duplicateNode, getDuplicateUnitIdentifier());
                    // found duplicate, map it to the kept one
                    duplicateEntryMap.put(identifierValue, identifierValueForNodeToKeep);
                    //remove other duplicate from xml
                    Node previousSibling = duplicateNode.getPreviousSibling();
                    // The whitespace-only text node before a removed node is dropped too, so the
                    // written file doesn't keep an empty indented line where the node was.
                    if (previousSibling != null && previousSibling.getNodeType() == Node.TEXT_NODE
                            && previousSibling.getNodeValue().trim().length() == 0) {
                        duplicateNodeGroup.get(i).getParentNode().removeChild(previousSibling);
                    }
                    duplicateNodeGroup.get(i).getParentNode().removeChild(duplicateNode);
                }
            }
        }

        return duplicateEntryMap;
    }

    private void updateReferencingFiles(final Map<String, String> duplicatedEntryMap) throws ConfigMigrationException {
        // With no type configured, the duplicates are still removed from this document, but no
        // other file is rewritten.
        if (referencingFileConfigType == null) {
            LOGGER.warn("Configuration Type is not configured, skip to update referencing files.");
            return;
        }

        // fileFetcher must be set whenever a type is configured; the loop below also needs
        // tempFileDiscardStrategy.
        List<File> referencingFiles = getFileFetcher().fetchConfigFiles(referencingFileConfigType);

        for (File referencingFile : referencingFiles) {
            UpdateRerencesTransformHandler transformHandler = new UpdateRerencesTransformHandler();
            transformHandler.setEntryReplacingMap(duplicatedEntryMap);
            transformHandler.setReferencingEntry(getReferencingEntry());

            // The backup is made before the transform so that the handler can read from the copy
            // while it writes its output over the original path.
            File backupFile = FileBackupHelper.backupFile(referencingFile);
            File updatedReferencingFile = transformHandler.transform(backupFile, referencingFile.getPath());

            // A non-null result means at least one reference matched and the original was
            // rewritten; null means the child handler wrote nothing, so the original is intact and
            // the backup can simply be deleted.
            if (updatedReferencingFile != null) {
                // file replaced, backupfile need not to preserve
            	getTempFileDiscardStrategy().discardFile(backupFile);
            } else {
                LOGGER.debug("Referencing file need not updated since the no referencing entry matches: " + referencingFile);
                backupFile.delete();
            }
        }

    }

    public String getDuplicateUnit() {
        return duplicateUnit;
    }

    public void setDuplicateUnit(final String duplicateUnit) {
        this.duplicateUnit = duplicateUnit;
    }

    public String getDuplicateUnitIdentifier() {
        return duplicateUnitIdentifier;
    }

    public void setDuplicateUnitIdentifier(final String duplicateUnitIdentifier) {
        this.duplicateUnitIdentifier = duplicateUnitIdentifier;
    }

    public ConfigurationType getReferencingFileConfigType() {
        return referencingFileConfigType;
    }

    public void setReferencingFileConfigType(final ConfigurationType referencingFileConfigType) {
        this.referencingFileConfigType = referencingFileConfigType;
    }

    public String getReferencingEntry() {
        return referencingEntry;
    }

    public void setReferencingEntry(final String referencingEntry) {
        this.referencingEntry = referencingEntry;
    }

    public IConfigFileFetcher getFileFetcher() {
		return fileFetcher;
	}

	public void setFileFetcher(IConfigFileFetcher fileFetcher) {
		this.fileFetcher = fileFetcher;
	}

	public IFileDiscardStrategy getTempFileDiscardStrategy() {
		return tempFileDiscardStrategy;
	}

	public void setTempFileDiscardStrategy(
			IFileDiscardStrategy tempFileDiscardStrategy) {
		this.tempFileDiscardStrategy = tempFileDiscardStrategy;
	}
	
}
