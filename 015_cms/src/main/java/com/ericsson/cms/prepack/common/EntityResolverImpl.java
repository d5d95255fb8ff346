/*
 * Feeds a SAX parser the DTDs whose system id contains ".DTD", upper case only. Each is read, by
 * file name, from the folder of the document at filePath. Any other entity gets null, so the
 * parser falls back to its default resolution.
 */
package com.ericsson.cms.prepack.common;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EntityResolverImpl implements EntityResolver {
	
	private String filePath;
	
	public EntityResolverImpl(String filePath) {
		this.filePath = filePath;
	}
	
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		// DTDs are loaded from the directory of the file being parsed
		if (systemId.contains(".DTD")) {
			File file = new File(systemId);
			String dtdFileName = file.getName();
			// For example, system id "dtds/META.DTD" and filePath "/nas/t/meta.xml" read
			// "/nas/t/META.DTD".
			file = new File(this.filePath);
			String dtd = RemoteContentNASFileUtil.getFileContent(file.getParent() + System.getProperty("file.separator") + dtdFileName);
			return new InputSource(IOUtils.toInputStream(dtd));
		}
		return null;
	}

}
