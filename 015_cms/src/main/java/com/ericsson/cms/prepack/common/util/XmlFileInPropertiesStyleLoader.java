/*
 * Loader that reads a file in the XML properties format into a fresh Properties object on each
 * load.
 */
package com.ericsson.cms.prepack.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public abstract class XmlFileInPropertiesStyleLoader extends ModificationDetectableFileLoader<Properties> {

	@Override
	protected Properties loadFile(File file) throws ObjectLoadingException {
		Properties newProps = new Properties();

		try (FileInputStream fis = new FileInputStream(file)) {
			newProps.loadFromXML(fis);
		} catch (IOException e) {
			throw new ObjectLoadingException("Error loading file " + file.getPath(), e);
		}

		return newProps;
	}

}
