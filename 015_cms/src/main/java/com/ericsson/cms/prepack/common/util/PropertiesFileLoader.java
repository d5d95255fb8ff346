package com.ericsson.cms.prepack.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Loads a plain key=value properties file and reloads it when the file changes; subclasses give
 * the file.
 */
public abstract class PropertiesFileLoader extends ModificationDetectableFileLoader<Properties> {

	@Override
	protected Properties loadFile(File file) throws ObjectLoadingException {
		Properties newProps = new Properties();

		try (FileInputStream fis = new FileInputStream(file)) {
			newProps.load(fis);
		} catch (IOException e) {
			throw new ObjectLoadingException("Error loading file " + file.getPath(), e);
		}

		return newProps;
	}

}
