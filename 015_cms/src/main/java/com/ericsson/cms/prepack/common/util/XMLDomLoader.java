/*
 * Loader that parses its file into a DOM Document through DOMUtils; the base class parses it again
 * whenever the file's modification time changes.
 */
package com.ericsson.cms.prepack.common.util;

import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.common.util.dom.DomOperationException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Loader which parses a file into a DOM Document
 */

public abstract class XMLDomLoader extends ModificationDetectableFileLoader<Document>{

	@Override
	protected Document loadFile(File file) throws ObjectLoadingException {
		try {
			return DOMUtils.createDomforFile(file);
		} catch (DomOperationException e) {
			// The failure is rethrown with the file's path in the message.
			throw new ObjectLoadingException("Error parse file to Dom Document Object for file: " + file, e);
		} 
	}
}
