package com.ericsson.cms.epgmgmt.web.servlet.download;

import javax.activation.MimetypesFileTypeMap;

/**
 * A mime mapper to identify file type
 * 
 *
 */
public class MIMEMapper {
	/**
	 * Return the content type for the file name, or text/plain if none is found.
	 */
	public String getContentType(String fileName) {
		// Built on every call, so the mime type tables are loaded again for each lookup.
		MimetypesFileTypeMap mimeTypeMap = new MimetypesFileTypeMap();
		String type = mimeTypeMap.getContentType(fileName);
		return type == null ? "text/plain" : type;
	}
}
