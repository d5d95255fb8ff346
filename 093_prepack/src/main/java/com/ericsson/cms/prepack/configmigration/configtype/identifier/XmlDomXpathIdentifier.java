/*
 * Identifier that loads the file into a DOM Document and accepts it when the configured xpath
 * finds a node there.
 */
package com.ericsson.cms.prepack.configmigration.configtype.identifier;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Find out whether an XML file has a node matching the xpath
 * 
 */
public class XmlDomXpathIdentifier extends IdentifyByObjectBase<Document> {

	private String xpath;
	
	@Override
	protected Document loadFileToObject(final File file)
			throws ConfigDecideException {
		try {
			// An anonymous XMLDomLoader returns this file from getFile and builds the Document
			// through getObject.
			return (new XMLDomLoader(){
				@Override
				protected File getFile() {
					return file;
				}				
			}.getObject());
		} catch (ObjectLoadingException e) {
			// Load errors are rethrown as ConfigDecideException naming the file, with the loader's
			// exception kept as cause.
			throw new ConfigDecideException("Error load file into Dom object: " + file, e);
		}
	}

	@Override
	protected boolean identify(Document object) {
		// Matching depends only on DOMUtils.getUniqueNodeforXpath returning a non-null node for
		// xpath.
		return DOMUtils.getUniqueNodeforXpath(object, xpath) != null;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}
	
	

}
