/*
 * Redirects references in an XML file. The referencingEntry XPath selects elements and attributes,
 * and any whose full value is a key of entryReplacingMap is set to the mapped value. It returns
 * the document only when something changed. A null result makes the base class skip writing and
 * return null, and RemoveDuplicateEntryTransformHandler relies on this to tell whether the file
 * was rewritten.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Update Reference in the config file. Both element content and attributes value are considered.
 *
 */
public class UpdateRerencesTransformHandler extends ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {

	private String referencingEntry;
	private Map<String, String> entryReplacingMap;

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
	protected Document tranfromFromObjectToObject(final Document referencingFileDom) throws ConfigMigrationException {

		// found references, and then do replacement
		boolean needReplace = false;

		NodeList nodeList = DOMUtils.getNodeListforXpath(referencingFileDom, getReferencingEntry());
		if (nodeList != null) {

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					// getTextContent joins all descendant text, and setTextContent replaces every
					// child, so a matched element loses any nested child elements.
					String nodeContent = node.getTextContent();
					// The whole text must equal a map key exactly, with no trimming: content " A "
					// does not match key "A". The map must be set whenever the XPath selects
					// nodes.
					if (entryReplacingMap.containsKey(nodeContent)) {
						node.setTextContent(entryReplacingMap.get(nodeContent));
						needReplace = true;
					}
				} else if (node instanceof Attr) {
					Attr attribute = (Attr) node;
					if (entryReplacingMap.containsKey(attribute.getValue())) {
						attribute.setValue(entryReplacingMap.get(attribute.getValue()));
						needReplace = true;
					}
				}
			}
		}

		return needReplace ? referencingFileDom : null;
	}

	public String getReferencingEntry() {
		return referencingEntry;
	}

	public void setReferencingEntry(final String referencingEntry) {
		this.referencingEntry = referencingEntry;
	}

	public Map<String, String> getEntryReplacingMap() {
		return entryReplacingMap;
	}

	public void setEntryReplacingMap(final Map<String, String> entryReplacingMap) {
		this.entryReplacingMap = entryReplacingMap;
	}
}
