/*
 * Keeps PropertiesFileWriter's stream handling but stores the entries in the Java XML properties
 * format via storeToXML.
 */
package com.ericsson.cms.prepack.configmigration.filewriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class XmlPropertiesFileWriter extends PropertiesFileWriter {

	@Override
	protected void storePropertiesToFile(Properties props,
			FileOutputStream fos) throws IOException {
		props.storeToXML(fos, null);
	}

}
