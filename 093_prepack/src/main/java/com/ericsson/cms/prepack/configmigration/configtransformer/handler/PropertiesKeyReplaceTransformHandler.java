/*
 * Replaces substrings in the keys of an XML-style properties file loaded as a Properties object.
 * It builds a new Properties with each key rewritten by the first keyReplaceMap rule it contains
 * and the value kept. The base class then writes the result through the XML properties writer.
 * With no map, the input object is returned and written unchanged.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XmlFileInPropertiesStyleLoader;
import com.ericsson.cms.prepack.common.util.filewriter.XmlPropertiesFileWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.util.Map;
import java.util.Properties;

/**
 * Replace the key entry for properties style's config file
 *
 */
public class PropertiesKeyReplaceTransformHandler
		extends
		ObjectToObjectTranformHandlerBase<Properties, XmlFileInPropertiesStyleLoader, Properties, XmlPropertiesFileWriter> {

	private Map<String, String> keyReplaceMap;

	@Override
	protected XmlFileInPropertiesStyleLoader createFileLoader(final File fromFile) {
		return new XmlFileInPropertiesStyleLoader() {

			@Override
			protected File getFile() {
				return fromFile;
			}
		};
	}

	@Override
	protected XmlPropertiesFileWriter createFileWriter() {
		return new XmlPropertiesFileWriter();
	}

	@Override
	protected Properties tranfromFromObjectToObject(final Properties propertiesObject) throws ConfigMigrationException {
		if (keyReplaceMap == null) {
			return propertiesObject;
		}

		// A fresh object is filled instead of editing keys in place; if two source keys rewrite to
		// the same key, setProperty keeps whichever the iteration reaches last.
		Properties outputProperties = new Properties();
		for (Map.Entry<Object, Object> propertyEntry : propertiesObject.entrySet()) {
			// Keys and values are cast to String, so a non-string entry throws ClassCastException.
			String replacedKey = getReplacedKey((String) propertyEntry.getKey());
			outputProperties.setProperty(replacedKey, (String) propertyEntry.getValue());
		}

		return outputProperties;
	}

	private String getReplacedKey(final String entryKey) {
		if (keyReplaceMap == null) {
			return entryKey;
		}

		// Only the first rule whose key occurs anywhere in the entry key is applied, and it
		// replaces every occurrence: with {"old"→"new"}, "old.old.x" becomes "new.new.x"; map
		// iteration order decides which rule wins when several match.
		for (Map.Entry<String, String> replaceEntry : keyReplaceMap.entrySet()) {
			if (entryKey.indexOf(replaceEntry.getKey()) > -1) {
				return entryKey.replace(replaceEntry.getKey(), replaceEntry.getValue());
			}
		}

		return entryKey;
	}

	/**
	 * The map configured the keys to be replaced
	 * @return
	 */
	public Map<String, String> getKeyReplaceMap() {
		return keyReplaceMap;
	}

	/**
	 * The map configured the key to be replaced
	 * @param keyReplaceMap
	 */
	public void setKeyReplaceMap(final Map<String, String> keyReplaceMap) {
		this.keyReplaceMap = keyReplaceMap;
	}

}
