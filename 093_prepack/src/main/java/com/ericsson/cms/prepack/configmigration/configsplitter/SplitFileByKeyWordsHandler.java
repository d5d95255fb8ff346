/*
 * Splits an XML file into one file per keyword. It selects main entries by an XPath and groups
 * them by the value a second XPath yields on each entry. It then collects the elements those
 * entries reference by name and writes each group, with its referenced elements, under a new root.
 * The four string properties must be set before splitFile, though refElements may be empty, and
 * then no referenced elements are copied. Data flows through load, group, resolve references and
 * write, with the keyword as the key shared by both intermediate maps.
 */
package com.ericsson.cms.prepack.configmigration.configsplitter;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.FileWriterException;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SplitFileByKeyWordsHandler implements IConfigSplitHanlder {

	/**
	 * XPath evaluated on the whole document to select the entries to split.
	 */
	private String splitMainEntry;
	/**
	 * XPath evaluated relative to each main entry; its value becomes the output file name.
	 */
	private String keywordPath;
	/**
	 * Name of the output root element, and the XPath prefix under which referenced elements are
	 * looked up.
	 */
	private String refElementRoot;
	/**
	 * Comma-separated element paths, each read under a main entry for its ref attribute.
	 */
	private String refElements;

	@Override
	public List<File> splitFile(File fromFile, String toDirectory) throws ConfigMigrationException {
		Document fromDomDoc = getDomDocForFile(fromFile);
		NodeList mainEntryNodes = DOMUtils.getNodeListforXpath(fromDomDoc, splitMainEntry);
		Map<String, List<Node>> mainEntryListByKeyword = getMainEntryNodeMapByKeyword(mainEntryNodes);
		Map<String, List<Map<String, Node>>> refNodesListByKeyword = getRefNodesListMapByKeyword(
				fromDomDoc, mainEntryListByKeyword);
		return outputFileByKeyword(mainEntryListByKeyword, refNodesListByKeyword, toDirectory);
	}

	private Map<String, List<Node>> getMainEntryNodeMapByKeyword(NodeList mainEntryNodes) throws ConfigMigrationException {
		Map<String, List<Node>> mainEntryListByKeyword = new HashMap<String, List<Node>>();
		for (int i = 0; i < mainEntryNodes.getLength(); i++) {
			Node mainEntryNode = mainEntryNodes.item(i);
			String keyword = DOMUtils.getNodeValueByXpath(mainEntryNode, keywordPath);
			// Entries with a missing or empty keyword share the group other and land in other.xml,
			// together with any entry whose keyword really is other.
			if (keyword == null || keyword.isEmpty()) {
				keyword = "other";
			}
			if (!mainEntryListByKeyword.containsKey(keyword)) {
				mainEntryListByKeyword.put(keyword, new ArrayList<Node>());
			}
			mainEntryListByKeyword.get(keyword).add(mainEntryNode);
		}
		return mainEntryListByKeyword;
	}

	private Map<String, List<Map<String, Node>>> getRefNodesListMapByKeyword(Document domDoc,
			Map<String, List<Node>> mainEntryListByKeyword) throws ConfigMigrationException {
		Map<String, List<Map<String, Node>>> refNodesListByKeyword = new HashMap<String, List<Map<String, Node>>>();
		for (Map.Entry<String, List<Node>> mainEntryList : mainEntryListByKeyword.entrySet()) {
			refNodesListByKeyword.put(mainEntryList.getKey(), getRefNodeList(domDoc, mainEntryList.getValue()));
		}
		return refNodesListByKeyword;
	}

	private List<Map<String, Node>> getRefNodeList(Document domDoc, List<Node> mainEntryNodes) throws ConfigMigrationException {
		// Returns null rather than an empty list; outputFileByKeyword checks for null before
		// copying references.
		if (refElements == null || refElements.trim().isEmpty()) {
			return null;
		}
		List<Map<String, Node>> refNodesMapList = new ArrayList<Map<String, Node>>();

		// One map per listed element, in list order, keyed by ref name, so a referenced element is
		// copied once per keyword however many entries point to it: entries referring to x, x and
		// y give the map {x, y}.
		for (String refElement : refElements.split(",")) {
			Map<String, Node> refNodeMap = new HashMap<String, Node>();
			refNodesMapList.add(refNodeMap);
			for (Node mainEntryNode : mainEntryNodes) {
				String refElementRefName = DOMUtils.getNodeValueByXpath(mainEntryNode, refElement + "/@ref");
				if (refElementRefName != null && !refElementRefName.isEmpty()
						&& !refNodeMap.containsKey(refElementRefName)) {
					// The ref value is written into the XPath as a quoted string literal.
					Node refNode = DOMUtils.getUniqueNodeforXpath(domDoc, refElementRoot + "/" + refElement + "[@name="
							+ toXpathLiteral(refElementRefName) + "]");
					// Refs that match no element are skipped without error.
					if (refNode != null) {
						refNodeMap.put(refElementRefName, refNode);
					}
				}
			}
		}
		return refNodesMapList;
	}

	/**
	 * Builds an XPath string literal for any value, using single quotes if the value has none,
	 * otherwise double quotes if it has none, and otherwise concat pieces. For it's "x", which has
	 * both kinds, the result is concat('it', "'", 's "x"').
	 */
	private static String toXpathLiteral(String value) {
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		return "concat('" + value.replace("'", "', \"'\", '") + "')";
	}

	private List<File> outputFileByKeyword(Map<String, List<Node>> mainEntryListByKeyword,
			Map<String, List<Map<String, Node>>> refNodesListByKeyword, String toDirectory) throws ConfigMigrationException {
		List<File> splittedFiles = new ArrayList<File>();
		XmlDomWriter writer = new XmlDomWriter();
		// HashMap iteration gives no fixed keyword order, so the order of the returned file list
		// cannot be predicted.
		for (Map.Entry<String, List<Node>> mainEntryList : mainEntryListByKeyword.entrySet()) {
			String keyword = mainEntryList.getKey();
			Document outputDoc = DOMUtils.createEmptyDomforFile();
			Element rootElement = outputDoc.createElement(refElementRoot);
			outputDoc.appendChild(rootElement);
			List<Map<String, Node>> refNodesList = refNodesListByKeyword.get(keyword);
			// Referenced elements are appended first, in refElements order (order within one map
			// is unspecified), and the group's main entries follow in document order.
			if (refNodesList != null) {
				for (Map<String, Node> refNodes : refNodesList) {
					appendNodesToOutputDoc(outputDoc, rootElement, refNodes.values());
				}
			}
			appendNodesToOutputDoc(outputDoc, rootElement, mainEntryListByKeyword.get(keyword));
			// For keyword foo and directory /out the output path is /out/foo.xml; the keyword is
			// used as the file name unchanged.
			String outputFilePath = toDirectory + File.separator + keyword + ".xml";
			try {
				writer.writeToFile(outputDoc, outputFilePath);
			} catch (FileWriterException e) {
				throw new ConfigMigrationException("Error writing dom object to file: " + outputFilePath, e);
			}
			splittedFiles.add(new File(outputFilePath));
		}
		return splittedFiles;
	}

	private void appendNodesToOutputDoc(Document outputDoc, Element rootElement, Collection<Node> values) {
		for (Node node : values) {
			// A deep importNode copies the node and its subtree into outputDoc, because DOM
			// rejects appending a node owned by another document.
			Node importedNode = outputDoc.importNode(node, true);
			rootElement.appendChild(importedNode);
		}
	}

	/**
	 * Supplies the file to an anonymous XMLDomLoader and wraps any load failure in
	 * ConfigMigrationException.
	 */
	private Document getDomDocForFile(final File fromFile) throws ConfigMigrationException {
		try {
			return (new XMLDomLoader() {

				@Override
				protected File getFile() {
					return fromFile;
				}
			}).getObject();
		} catch (ObjectLoadingException e) {
			throw new ConfigMigrationException("Error loadiing Dom Object for file: " + fromFile, e);
		}
	}

	public String getSplitMainEntry() {
		return splitMainEntry;
	}

	public void setSplitMainEntry(String splitMainEntry) {
		this.splitMainEntry = splitMainEntry;
	}

	public String getKeywordPath() {
		return keywordPath;
	}

	public void setKeywordPath(String keywordPath) {
		this.keywordPath = keywordPath;
	}

	public String getRefElements() {
		return refElements;
	}

	public void setRefElements(String refElements) {
		this.refElements = refElements;
	}

	public String getRefElementRoot() {
		return refElementRoot;
	}

	public void setRefElementRoot(String refElementRoot) {
		this.refElementRoot = refElementRoot;
	}

}
