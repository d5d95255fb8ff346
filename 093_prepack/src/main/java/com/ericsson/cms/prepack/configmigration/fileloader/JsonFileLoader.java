/*
 * Parses a file as JSON into an instance of the class a subclass names through getBoundClass. It
 * plugs into ModificationDetectableFileLoader by implementing loadFile.
 */
package com.ericsson.cms.prepack.configmigration.fileloader;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

public abstract class JsonFileLoader<T> extends ModificationDetectableFileLoader<T> {
	
	public JsonFileLoader() {
		super();
	}
	
	@Override
	protected T loadFile(File file) throws ObjectLoadingException {
		try {
			// A new ObjectMapper is built on each call. Any failure becomes an
			// ObjectLoadingException, such as an unreadable file or JSON that does not fit the
			// bound class.
			return new ObjectMapper().readValue(file, this.getBoundClass());
		} catch (Exception e) {
			throw new ObjectLoadingException("Error While loading json file", e);
		}
	}
	
	protected abstract Class<T> getBoundClass();
	
}
