package com.ericsson.cms.prepack.configmigration.configtype.identifier;

import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;

import java.io.File;

/**
 * Identify by load file to an object, and then check the object
 */
public abstract class IdentifyByObjectBase<T> extends ConfigTypeIdentifierBase {

	@Override
	public boolean identify(File file) throws ConfigDecideException {
		// A file that cannot be loaded throws rather than returning false.
		T object = loadFileToObject(file);
		return identify(object);
	}
	
	protected abstract T loadFileToObject(File file) throws ConfigDecideException;

	/**
	 * Overload taking the loaded object; subclasses supply the actual test.
	 */
	protected abstract boolean identify(T object);
}
