/*
 * Supplies ModificationDetectableFileLoader with DOM Documents by handing each file to
 * DOMUtils.createDomforFile, which parses it without validation or DTD loading.
 */
package com.ericsson.cms.prepack.configmigration.fileloader;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.util.DOMUtils;

import java.io.File;

import org.w3c.dom.Document;

public abstract class XMLDomLoader extends ModificationDetectableFileLoader<Document>{

	@Override
	protected Document loadFile(File file) throws ObjectLoadingException {
		try {
			return DOMUtils.createDomforFile(file);
		} catch (ConfigMigrationException e) {
			// The parse failure is rewrapped as the loader's own exception type, keeping the file
			// path in the message and the original as the cause.
			throw new ObjectLoadingException("Error parse file to Dom Document Object for file: " + file, e);
		}
	}
}
