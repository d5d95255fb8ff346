/*
 * Base for identifiers that load the file as Properties and leave the check on the loaded
 * properties to subclasses.
 */
package com.ericsson.cms.prepack.configmigration.configtype.identifier;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.PropertiesFileLoader;
import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;

import java.io.File;
import java.util.Properties;

/**
 * Abstract class to indentify config type by properties file
 * 
 */
public abstract class PropertiesFileIdentifierBase extends IdentifyByObjectBase<Properties> {

	@Override
	protected Properties loadFileToObject(final File file)
			throws ConfigDecideException {
		try {
			// An anonymous loader supplies this file through getFile, which is why the parameter
			// is final.
			PropertiesFileLoader loader = new PropertiesFileLoader() {

				@Override
				protected File getFile() {
					return file;
				}
			};
			return loader.getObject();
		} catch (ObjectLoadingException e) {
			// Load failures become ConfigDecideException with the original as cause and no extra
			// message.
			throw new ConfigDecideException(e);
		}
	}
}
