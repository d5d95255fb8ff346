/*
 * Renames and revalues entries of an XML properties file loaded as a DOM. Key renaming runs first:
 * each /properties/entry whose key attribute matches a keyReplaceMap key gets the mapped key.
 * Value changes run second and match on the key as it stands after renaming, so valueModifyMap
 * must use the new names for renamed entries. The same Document is returned, and the base class
 * writes it to the target path because it is non-null. filePath is set by the loader and is used
 * only in the log line.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModifyXMLPropertiesEntryTransformHandler
		extends
		ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {

	private Logger logger = Logger.getLogger(ModifyXMLPropertiesEntryTransformHandler.class);

	private Map<String, String> keyReplaceMap;
    private Map<String, String> valueModifyMap;
	private String filePath;

	@Override
	protected XMLDomLoader createFileLoader(final File fromFile) {
		return new XMLDomLoader() {

			@Override
			protected File getFile() {
				// Records the source path as a side effect of loading so the transform's log line
				// can name the file; this is handler-wide state, so it holds the path of whichever
				// file was loaded last.
				filePath = fromFile.getAbsolutePath();
				return fromFile;
			}
		};
	}

	@Override
	protected XmlDomWriter createFileWriter() {
		return new XmlDomWriter();
	}

	@Override
	protected Document tranfromFromObjectToObject(final Document doc) throws ConfigMigrationException {
	    // With neither map set, the document comes back untouched, but since it is non-null the
	    // base class still writes it to the target path.
	    if (keyReplaceMap == null && valueModifyMap == null) {
			return doc;
		}

		logger.info("Updating Entry for File: " + filePath + "...");

		if (keyReplaceMap != null) {
		    updateEntryKey(doc);
		}

		if (valueModifyMap != null) {
			updateEntryValue(doc);
		}

		return doc;
	}

	private void updateEntryKey(final Document doc) {
		for (Map.Entry<String, String> keyEntry : keyReplaceMap.entrySet()) {
			// The XPath is evaluated again for every map entry, so a later entry sees renames made
			// by an earlier one; with {a→b, b→c} iterated in that order, an entry keyed a ends up
			// keyed c.
			NodeList nodeList = DOMUtils.getNodeListforXpath(doc, "/properties/entry");
			if (nodeList != null) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element entryElement = (Element) nodeList.item(i);
					String key = entryElement.getAttribute("key");
					// Every matching entry is renamed, not just the first, so duplicate keys in
					// the file are all changed.
					if (key.equals(keyEntry.getKey())) {
						logger.info("update entry key from " + key + " to " + keyEntry.getValue());
						entryElement.setAttribute("key", keyEntry.getValue());
					}
				}
			}

		}
	}

	private void updateEntryValue(final Document doc) {
		for (Map.Entry<String, String> entry : valueModifyMap.entrySet()) {
			NodeList nodeList = DOMUtils.getNodeListforXpath(doc, "/properties/entry");
			if (nodeList != null) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element entryElement = (Element) nodeList.item(i);
					String key = entryElement.getAttribute("key");
					if (key.equals(entry.getKey())) {
					    logger.info("update value for entry: " + entry.getKey() + " from "
					            + entryElement.getTextContent() + " to " + entry.getValue());
					    // setTextContent replaces all child nodes of the entry with one text node
					    // holding the new value.
					    entryElement.setTextContent(entry.getValue());
					}
				}
			}

		}
	}

	public Map<String, String> getKeyReplaceMap() {
		return keyReplaceMap;
	}

	public void setKeyReplaceMap(final Map<String, String> keyReplaceMap) {
		this.keyReplaceMap = keyReplaceMap;
	}

    public Map<String, String> getValueModifyMap() {
        return valueModifyMap;
    }

    public void setValueModifyMap(final Map<String, String> valueModifyMap) {
        this.valueModifyMap = valueModifyMap;
    }

}
