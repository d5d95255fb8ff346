/*
 * Loads a file by binding its JSON to the subclass's bound class with a new Jackson ObjectMapper
 * on each load.
 */
package com.ericsson.cms.prepack.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

public abstract class JsonFileLoader<T>  extends ModificationDetectableFileLoader<T> {

	@Override
	protected T loadFile(File file) throws ObjectLoadingException {
		try {
			return new ObjectMapper().readValue(file, getBoundClass());
		} catch (Exception exception) {
			throw new ObjectLoadingException("Error While loading json file", exception);
		}
	}
	
	protected abstract Class<T> getBoundClass();
}
